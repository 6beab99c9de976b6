/*
 * Exposes ticket-based asynchronous execution as a plugin bean. Each start method hands its
 * arguments to the AsyncCall bean, whose @Asynchronous method returns a Future immediately. The
 * method then registers that Future with AsyncManager and returns the ticket string. isResultReady
 * and getCallResult look the ticket up in that same registry, and errors from the background work
 * itself reach the caller only when the result is collected.
 */
package com.velvilia.asyncmanager;

import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.parameterparser.exception.ParameterInterpreterException;
import com.velvilia.pubserver.plugin.PluginControlDefault;
import com.velvilia.pubserver.plugin.annotation.PubServerPlugin;

import java.rmi.ServerException;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@Stateless(mappedName=AsyncPlugin.MAPPED_NAME)
@LocalBean
@PubServerPlugin
public class AsyncPlugin extends PluginControlDefault
{
	public static final String MAPPED_NAME = "com.velvilia.asyncmanager.AsyncPlugin";

	@EJB
	private AsyncManagerLocal asyncManager;
	
	@EJB
	private AsyncCall asyncCall;
	
	public boolean isResultReady(String ticketId)
	{
		return this.asyncManager.isCallDone(ticketId);
	}
	
	/**
	 * Returns null when the ticket is unknown, cancelled or still running. An ExecutionException
	 * from the Future, such as a session failure raised in AsyncCall, arrives here as a
	 * ServerException and is wrapped again with the ticket id.
	 */
	public Object getCallResult(String ticketId) throws ServerException
	{
		try
		{
			return this.asyncManager.getCallResult(ticketId, Object.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ServerException("Error when trying to retrieve result for ticket '" + ticketId + "': " + e.getMessage(), e);
		}
	}

	/**
	 * Only failures raised while starting the call are seen here, so receiving a ticket does not
	 * show that the session was valid.
	 */
	public String doAsynchronousCall(String sessionId, String callString, Map<String, Object> constants) throws ParameterInterpreterException, InvalidSessionException
	{
		Future<Object> call = null;
		try
		{
			call = this.asyncCall.doAsynchronousCall(sessionId, callString, constants);
		}
		catch(InvalidSessionException | ParameterInterpreterException e)
		{
			throw e;
		}		
		catch(Exception e)
		{
			throw new ParameterInterpreterException(this, "Error during async execution", e);
		}
		return this.asyncManager.addNewCall(call);
	}

	public String asyncCall(String sessionId, String method, String arguments) throws ParameterInterpreterException, InvalidSessionException
	{
		Future<Object> call = null;
		try
		{
			call = this.asyncCall.asyncCall(sessionId, method, arguments);
		}
		catch(InvalidSessionException | ParameterInterpreterException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new ParameterInterpreterException(this, "Error during asyncCall execution", e);
		}
		return this.asyncManager.addNewCall(call);
	}

	public String asyncGetList(String sessionId, String method, String arguments) throws ParameterInterpreterException, InvalidSessionException
	{
		Future<Object> call = null;
		try
		{
			call = this.asyncCall.asyncGetList(sessionId, method, arguments);
		}
		catch(InvalidSessionException | ParameterInterpreterException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new ParameterInterpreterException(this, "Error during asyncGetList execution", e);
		}
		return this.asyncManager.addNewCall(call);
	}
}
