/*
 * Gives script callers a ticket-based way to run a statement asynchronously and fetch its outcome
 * as typed lists. asyncCall and asyncGetList start the work through AsyncPlugin and prefix the
 * returned ticket with a result type identifier and '^'; isResultReady strips that prefix before
 * polling. The fetch methods go through getRequestResult, which checks readiness, recovers the
 * expected type from the prefix and collects the raw result. They then map that result into
 * Product, RecordId or plain string lists. Collecting removes the ticket from the registry, so
 * each ticket can be fetched only once.
 */
package com.velvilia.pubserver.comet.bridge.async;

import com.velvilia.asyncmanager.AsyncPlugin;
import com.velvilia.pubserver.comet.bridge.CometCScriptFunction;
import com.velvilia.pubserver.comet.bridge.entitydata.Comet3Attribute;
import com.velvilia.pubserver.comet.bridge.entitydata.Comet3EntityData;
import com.velvilia.pubserver.comet.bridge.entitydata.Product;
import com.velvilia.pubserver.comet.bridge.entitydata.RecordId;
import com.velvilia.pubserver.comet.bridge.statement.Comet3Statement;
import com.velvilia.pubserver.comet.exception.CometException;
import com.velvilia.pubserver.comet3.entity.Row;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.plugin.PluginControlDefault;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.annotation.PubServerMethod;
import com.velvilia.pubserver.plugin.annotation.PubServerMethodParameter;
import com.velvilia.pubserver.plugin.annotation.PubServerPlugin;
import com.velvilia.pubserver.plugin.entitydata.Planning;
import com.velvilia.pubserver.tracing.Tracer;
import com.velvilia.pubserver.tracing.TracerFactory;

import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless(mappedName=CometAsyncSoapRequest.MAPPED_NAME)
@LocalBean
@PubServerPlugin
public class CometAsyncSoapRequest extends PluginControlDefault
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CometAsyncSoapRequest.class);
	private static final Tracer TRACER = TracerFactory.getTracer(CometAsyncSoapRequest.class);

	@EJB
	private AsyncPlugin asyncPlugin;
	
	public static final String MAPPED_NAME = "com.velvilia.pubserver.comet.bridge.async.CometAsyncSoapRequest";
	
	/**
	 * Doubles each backslash and each single quote, so a\b'c becomes a\\b''c.
	 */
	private static String escapedString(String request)
	{
		return request.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\'", "''");
	}
	/**
	 * Returns the text before the first space, or the whole string when it has none; "stringlist
	 * x" gives "stringlist".
	 */
	private static String firstWord(String statement)
	{
		int index = statement.indexOf(' ');
		if (index >= 0)
		{
			return statement.substring(0, index);
		}
		return statement;
	}
	
	/**
	 * Escapes the text after the first space and drops the leading word; a statement without a
	 * space is escaped whole.
	 */
	private static String escapedStatement(String statement)
	{
		int index = statement.indexOf(' ');
		if (index >= 0)
		{
			return escapedString(statement.substring(index + 1));
		}
		return escapedString(statement);
	}
	
	/**
	 * The ticket is the type identifier, a '^', then the registry's UUID. stripTypePrefix and
	 * expectedResultType both split at the first '^' to recover the two parts.
	 */
	private static String addTypePrefix(Comet3Statement.Type type, String ticketId)
	{
		return type.getIdentifier() + "^" + ticketId;
	}

	/**
	 * A ticket without '^' is returned unchanged, so a raw registry id also works for polling.
	 */
	private static String stripTypePrefix(String ticketId)
	{
		int index = ticketId.indexOf('^');
		if (index >= 0)
		{
			return ticketId.substring(index + 1);
		}
		return ticketId;
	}
	
	/**
	 * Null for a ticket without a prefix; getRequestResult then rejects that ticket as
	 * unsupported.
	 */
	private static Comet3Statement.Type expectedResultType(String ticketId)
	{
		int index = ticketId.indexOf('^');
		if (index >= 0)
		{
			return Comet3Statement.findTypeByName(ticketId.substring(0, index));
		}
		return null;
	}

	/**
	 * Pairs the raw Future value with the type taken from the ticket, so the fetch methods know
	 * how to cast it; the outer class reads both private fields directly.
	 */
	private static class AsyncResult
	{
		@SuppressWarnings("unused")
		private Comet3Statement.Type type;
		@SuppressWarnings("unused")
		private Object data;
		
		public AsyncResult(Comet3Statement.Type type, Object data)
		{
			this.type = type;
			this.data = data;
		}
	}

	@PubServerMethod(type=PluginMethod.MethodType.GENERIC)
	@CometCScriptFunction
	public String asyncCall(
		@PubServerMethodParameter(name="statement") 
		String statement)
		throws PubServerException
	{
		// The fetch methods cast the result according to this prefix alone, so the type tagged
		// here decides how the bridge's value is later read.
		return addTypePrefix(Comet3Statement.Type.STRINGLIST, this.asyncPlugin.asyncCall(PluginControlDefault.getSessionId(), "stringlist", statement));
	}		

	@PubServerMethod(type=PluginMethod.MethodType.GENERIC)
	@CometCScriptFunction
	public String asyncGetList(
		@PubServerMethodParameter(name="statement") 
		String statement)
		throws PubServerException
	{
		// Calls AsyncPlugin.asyncCall with "stringtable" rather than asyncGetList, and tags the
		// ticket STRINGTABLE so the result is read as a list of rows.
		return addTypePrefix(Comet3Statement.Type.STRINGTABLE, this.asyncPlugin.asyncCall(PluginControlDefault.getSessionId(), "stringtable", statement));
	}		

	@PubServerMethod(type=PluginMethod.MethodType.GENERIC)
	@CometCScriptFunction
	public boolean isResultReady(
		@PubServerMethodParameter(name="ticketId") 
		String ticketId)
	{
		// Unknown, cancelled and already fetched tickets all report false.
		return this.asyncPlugin.isResultReady(stripTypePrefix(ticketId));
	}		

	private AsyncResult getRequestResult(String ticketId) 
			throws PubServerException
	{
		// The CometExceptions thrown inside this try are caught by one of the handlers below and
		// rethrown as a new CometException carrying the ticket id.
		try
		{
			String parsedTicketId = stripTypePrefix(ticketId);
			if (this.asyncPlugin.isResultReady(parsedTicketId))
			{
				Comet3Statement.Type expectedType = expectedResultType(ticketId);
				if (expectedType == null)
				{
					throw new CometException(this, "Result type for ticket '" + ticketId + "' is not supported.");
				}
				AsyncResult result;
				// Only list and table results can be collected. A missing or other type is refused
				// before the Future is consumed, so its ticket stays in the registry.
				switch (expectedType)
				{
					case STRINGLIST:
					case STRINGTABLE:
						// Removes the ticket from the registry, so a later fetch of the same
						// ticket is reported as not ready.
						Object obj = this.asyncPlugin.getCallResult(parsedTicketId);
						result = new AsyncResult(expectedType, obj);
						break;
					default:
						throw new CometException(this, "Result type " + expectedType.getIdentifier() + " cannot be used in async requests.");
				}
				return result;
			}
			else
			{
				throw new CometException(this, "Result for ticket '" + ticketId + "' is not ready yet.");
			}
		}
		catch(ServerException e)
		{
			throw new CometException(this, "Error when trying to retrieve result for ticket '" + ticketId + "': " + e.getMessage(), e);
		}
		catch(Exception e)
		{
			LOGGER.error(this.getClass().getName() + ".getRequestResult()", e);
			throw new CometException(this, "Error when trying to retrieve result for ticket '" + ticketId + "': " + e.getMessage(), e);
		}
	}		

	/**
	 * Assigns values to attributes by position and stops at the shorter of the two: three values
	 * against two attributes set only the first two, and one value sets only attributes[0].
	 */
	@SuppressWarnings("unchecked")
	private <T extends Comet3EntityData> T applyValues(List<String> source, T target, Comet3Attribute[] attributes)
	{
		int idx = 0;
		for(String v : source)
		{
			if (idx >= attributes.length)
				break;
			target.set(attributes[idx], v);
			idx++;
		}
		return target;
	}	
	
	@SuppressWarnings("unchecked")
	@PubServerMethod(type=PluginMethod.MethodType.GENERIC)
	@CometCScriptFunction
	public List<Product> fetchResultAsProducts(
		@PubServerMethodParameter(name="ticketId") 
		String ticketId)
		throws PubServerException
	{
		AsyncResult requestResult = getRequestResult(ticketId);
		List<Product> result = new ArrayList<Product>();
		// A STRINGLIST result is one record and yields one Product, while a STRINGTABLE yields one
		// Product per row, in row order. getRequestResult returns only these two types, so it
		// never leads to the default branch.
		switch (requestResult.type)
		{
			case STRINGLIST:
				List<String> data = (List<String>)requestResult.data;
				result.add(
					this.applyValues(data, new Product(),
						Product.ProductAttribute.values()
						)
					);
				break;
			case STRINGTABLE:
				List<Row> rows = (List<Row>)requestResult.data;
				for (Row row : rows)
				{
					result.add(
						this.applyValues(row, new Product(),
							Product.ProductAttribute.values()
							)
						);
				}
				break;
			default:
				throw new CometException(this, "Cannot cast result of type " + requestResult.data + " to List as requested");
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@PubServerMethod(type=PluginMethod.MethodType.GENERIC)
	@CometCScriptFunction
	public List<RecordId> fetchResultAsRecordIds(
		@PubServerMethodParameter(name="ticketId") 
		String ticketId)
		throws PubServerException
	{
		AsyncResult requestResult = getRequestResult(ticketId);
		List<RecordId> result = new ArrayList<RecordId>();
		// Same mapping as fetchResultAsProducts, using the RecordId attributes.
		switch (requestResult.type)
		{
			case STRINGLIST:
				List<String> data = (List<String>)requestResult.data;
				result.add(
					this.applyValues(data, new RecordId(),
						RecordId.RecordIdAttribute.values()
						)
					);
				break;
			case STRINGTABLE:
				List<Row> rows = (List<Row>)requestResult.data;
				for (Row row : rows)
				{
					result.add(
						this.applyValues(row, new RecordId(),
							RecordId.RecordIdAttribute.values()
							)
						);
				}
				break;
			default:
				throw new CometException(this, "Cannot cast result of type " + requestResult.data + " to List as requested");
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@PubServerMethod(type=PluginMethod.MethodType.GENERIC)
	@CometCScriptFunction
	public List<String> fetchResultAsStrings(
		@PubServerMethodParameter(name="ticketId") 
		String ticketId)
		throws PubServerException
	{
		AsyncResult requestResult = getRequestResult(ticketId);
		switch (requestResult.type)
		{
			case STRINGLIST:
				// Returns the list held in the Future itself; nothing is copied here.
				return (List<String>)requestResult.data;
			case STRINGTABLE:
				// Flattens the rows in order, so rows [a, b] and [c] give [a, b, c].
				List<Row> rows = (List<Row>)requestResult.data;
				List<String> result = new ArrayList<String>();
				for (Row row : rows)
				{
					for (String string : row)
					{
						result.add(string);
					}
				}
				return result;
			default:
				throw new CometException(this, "Cannot cast result of type " + requestResult.data + " to List as requested");
		}
	}
	
	/**
	 * When run directly, prints the escaped statement and the first word of a sample statement,
	 * plus the name of a Planning property.
	 */
	public static void main(String[] args)
	{
		System.out.println(escapedStatement("stringlist plugin(globalName='DataProviderManager',methodName='get')[<Session.Id>,'AllTexts',<Model.Id>,<Entity.Id>,<resultEntityId>,<Record.Id>,<Record.GroupId>,'','','',<xml.language>,'',<xml.publication>,'','',<xml.documentId>,<Java.ResultClass>]:placeholder#268477076#get"));
		System.out.println("'" + firstWord("stringlist plugin(globalName='DataProviderManager',methodName='get')[<Session.Id>,'AllTexts',<Model.Id>,<Entity.Id>,<resultEntityId>,<Record.Id>,<Record.GroupId>,'','','',<xml.language>,'',<xml.publication>,'','',<xml.documentId>,<Java.ResultClass>]:placeholder#268477076#get") + "'");

		System.out.println(Planning.properties.bucketId.name());
	}	
}
