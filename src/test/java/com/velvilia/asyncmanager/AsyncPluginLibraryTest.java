package com.velvilia.asyncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velvilia.pubserver.PubServer;
import com.velvilia.pubserver.comet.bridge.async.CometAsyncSoapRequest;
import com.velvilia.pubserver.comet.exception.CometException;
import com.velvilia.pubserver.plugin.PluginLibraryControl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.ejb.EJBException;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the plug-ins' calls through the real container, as the stand-in host starts it. The
 * container hands the ServerException of a local bean on as an EJBException with the same message.
 */
public class AsyncPluginLibraryTest
{
	private static final Logger LIBRARY_LOGGER = Logger.getLogger(PluginLibraryControl.class.getName());
	/**
	 * Synchronized because the handler runs on whichever thread logs.
	 */
	private static final List<String> LIBRARY_LOG = Collections.synchronizedList(new ArrayList<String>());
	private static InitialContext context;
	private static CometAsyncSoapRequest comet;
	private static AsyncPlugin plugin;
	private static String sessionId;

	@BeforeClass
	public static void startHost() throws Exception
	{
		// Added before the host starts, so the message logged while the library deploys is kept.
		LIBRARY_LOGGER.addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				LIBRARY_LOG.add(record.getMessage());
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		});
		context = PubServer.start();
		// The session of the subject bound to this thread; tests pass it explicitly to the plug-in
		// bean.
		sessionId = PubServer.login().getSession().getId().toString();
		comet = (CometAsyncSoapRequest)context.lookup("CometAsyncSoapRequestLocalBean");
		plugin = (AsyncPlugin)context.lookup("AsyncPluginLocalBean");
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		context.close();
		// The stopped message appears only while the context closes, so it is checked after close.
		assertTrue(LIBRARY_LOG.contains("Plug-in library 'Asynchronous calls test' 1.0 stopped."));
	}

	/**
	 * Polls at most 200 times, 25 ms apart, which is about 5 seconds. It returns the ticket even
	 * if the result is still not ready, so the caller's fetch reports the failure.
	 */
	private static String ready(String ticketId) throws InterruptedException
	{
		for (int i = 0; i < 200 && !comet.isResultReady(ticketId); i++)
		{
			Thread.sleep(25);
		}
		return ticketId;
	}

	/**
	 * Fails the test if the fetch does not throw a CometException.
	 */
	private static String failure(String ticketId)
	{
		return assertThrows(CometException.class, () -> comet.fetchResultAsStrings(ticketId)).getMessage();
	}

	@Test
	public void libraryStartsWithTheHost()
	{
		assertTrue(LIBRARY_LOG.contains("Plug-in library 'Asynchronous calls test' 1.0 started."));
	}

	@Test
	public void stringListIsReadOnce() throws Exception
	{
		String ticketId = comet.asyncCall("a,b,c");
		assertTrue(ticketId.startsWith("stringlist^"));
		assertEquals(Arrays.asList("a", "b", "c"), comet.fetchResultAsStrings(ready(ticketId)));
		// The first fetch used up the result, so the same ticket now reads as not ready.
		assertTrue(failure(ticketId).contains("is not ready yet"));
	}

	@Test
	public void tableRowsBecomeProductsByPosition() throws Exception
	{
		// Gives two rows. Values fill id, id2, id3, stringId and name by position, so the sixth
		// value of row two, 9, is dropped.
		String ticketId = comet.asyncGetList("1,2,3;4,5,6,7,8,9");
		assertTrue(ticketId.startsWith("stringtable^"));
		assertEquals("[Product{id=1, id2=2, id3=3}, Product{id=4, id2=5, id3=6, stringId=7, name=8}]",
			comet.fetchResultAsProducts(ready(ticketId)).toString());
	}

	@Test
	public void stringListBecomesOneRecordId() throws Exception
	{
		// The two values of the list fill id and id2 of a single RecordId.
		assertEquals("[RecordId{id=7, id2=8}]", comet.fetchResultAsRecordIds(ready(comet.asyncCall("7,8"))).toString());
	}

	@Test
	public void tableIsFlattenedRowByRow() throws Exception
	{
		assertEquals(Arrays.asList("1", "2", "3"), comet.fetchResultAsStrings(ready(comet.asyncGetList("1,2;3"))));
	}

	@Test
	public void ticketsWithAndWithoutPrefix() throws Exception
	{
		String ticketId = ready(comet.asyncCall("a"));
		// The ticket is still found once the part up to '^' is cut off.
		assertTrue(comet.isResultReady(ticketId.substring(ticketId.indexOf('^') + 1)));
		assertFalse(comet.isResultReady("stringlist^unknown"));
		assertTrue(failure("stringlist^unknown").contains("is not ready yet"));
		// The plug-in's own ticket has no type prefix, so the bridge cannot tell how to convert
		// it.
		String bareTicketId = ready(plugin.asyncCall(sessionId, "stringlist", "a"));
		assertTrue(failure(bareTicketId).contains("is not supported"));
	}

	@Test
	public void callStringIsInterpretedWithConstants() throws Exception
	{
		// The placeholder <Model.Id> is replaced by the constant 42; a second read gives null.
		String ticketId = ready(plugin.doAsynchronousCall(sessionId, "get(<Model.Id>,'x')", Collections.singletonMap("Model.Id", (Object)42)));
		assertEquals("get(42,'x')", plugin.getCallResult(ticketId));
		assertNull(plugin.getCallResult(ticketId));
	}

	@Test
	public void pluginListsTheBridgeRows() throws Exception
	{
		// Through the plug-in the rows come back unconverted, each row printing as a list.
		assertEquals("[[1, 2], [3]]", plugin.getCallResult(ready(plugin.asyncGetList(sessionId, "stringtable", "1,2;3"))).toString());
	}

	@Test
	public void callsWithoutAnAuthenticatedSessionFail() throws Exception
	{
		// The call itself still gives a ticket; the session error appears only when the result is
		// fetched.
		String withoutSession = ready(plugin.asyncCall(null, "stringlist", "a"));
		assertTrue(assertThrows(EJBException.class, () -> plugin.getCallResult(withoutSession)).getMessage().contains("is invalid or has expired"));
		String unknownSession = ready(plugin.asyncCall("no-such-session", "stringlist", "a"));
		assertTrue(assertThrows(EJBException.class, () -> plugin.getCallResult(unknownSession)).getMessage().contains("is not authenticated"));
	}

	@Test
	public void mainPrintsTheSampleStatement()
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream standardOutput = System.out;
		System.setOut(new PrintStream(output, true));
		try
		{
			CometAsyncSoapRequest.main(new String[0]);
		}
		finally
		{
			System.setOut(standardOutput);
		}
		// Splits at any line break, whatever the platform.
		String[] lines = output.toString().split("\\R");
		assertTrue(lines[0].startsWith("plugin(globalName=''DataProviderManager'',methodName=''get'')["));
		assertEquals("'stringlist'", lines[1]);
		assertEquals("bucketId", lines[2]);
	}
}
