/*
 * Runs plugin requests on container-managed background threads under the Shiro identity of a given
 * session. Each public @Asynchronous method follows the same order: bindSession rebuilds the
 * subject and binds it to the worker thread, then the request runs and its value is wrapped in a
 * completed AsyncResult. The finally block clears the thread state whether the request succeeded
 * or failed. doAsynchronousCall hands a call string to the parameter interpreter, while asyncCall
 * and asyncGetList forward to the CometBridge bean found through JNDI. Failures other than session
 * and interpreter errors are wrapped in ParameterInterpreterException, and callers receive them
 * through the returned Future.
 */
package com.velvilia.asyncmanager;

import com.velvilia.pubserver.comet.bridge.CometBridgeLocal;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.parameterparser.ParameterInterpreter;
import com.velvilia.pubserver.parameterparser.exception.ParameterInterpreterException;

import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.support.SubjectThreadState;
import org.apache.shiro.util.ThreadState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@LocalBean
public class AsyncCall
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AsyncCall.class);
	/**
	 * Created on first use by getInitialContext and then reused for every lookup this bean
	 * instance makes.
	 */
	private InitialContext initialContext = null;

	private final InitialContext getInitialContext() throws NamingException
	{
		if (initialContext == null)
		{
			initialContext = new InitialContext(); 
		}
		return initialContext;
	}

	private final CometBridgeLocal getCometBridge()
	{
		CometBridgeLocal result = null;
		try
		{
			// The portable global JNDI name is looked up on every call rather than cached. On a
			// NamingException the error is logged and null is returned, so the callers below hit a
			// NullPointerException, which they wrap as ParameterInterpreterException.
			result = (CometBridgeLocal)getInitialContext().lookup("java:global/CometBridge/CometBridge!com.velvilia.pubserver.comet.bridge.CometBridgeLocal");
		} 
		catch (NamingException e)
		{
			LOGGER.error("FATAL ERROR: Failed to lookup CometBridge, reason='" + e.getMessage() + "'", e);
		}
		return result;
	}

   /**
    * Rebuilds the caller's Shiro subject from the session id and binds it to the current thread.
    * Code -2 means the session exists but is not authenticated. Code -1 covers every other failure,
    * including a null sessionId, which leaves subject null.
    */
   private ThreadState bindSession(String sessionId) throws InvalidSessionException
   {
	   Subject.Builder builder = new Subject.Builder(SecurityUtils.getSecurityManager());
	   
	   // setup session
	   Subject subject = null;
	   if (sessionId != null)
	   {
		   try
		   {
			   builder.sessionId(sessionId);
			   // Any exception from the builder becomes code -1, with the original exception kept
			   // as the cause.
			   subject = builder.buildSubject();
		   }
		   catch(Exception e)
		   {
			   throw new InvalidSessionException(this, -1, "Could not setup session from sessionId " + sessionId + ", reason: '" + e.getMessage() + "'", e);  
		   }
	   }
	   if (subject == null)
	   {
		   throw new InvalidSessionException(this, -1, "Session " + sessionId + " is invalid or has expired.");
	   }
	   boolean authenticated;
	   try
	   {
		   authenticated = subject.isAuthenticated();
	   }
	   catch(Exception e)
	   {
		   throw new InvalidSessionException(this, -1, "Exception during session authentication check " + sessionId + ": " + e.getMessage(), e);  
	   }
	   if (!authenticated)
	   {
		   throw new InvalidSessionException(this, -2, "Session " + sessionId + " is not authenticated.");
	   }
   
		// setup thread
		ThreadState threadstate = new SubjectThreadState(subject);
	   
		//bind to sessionId, which updates last access time
		try
		{
			// The subject reaches the thread only after both checks above have passed, so an
			// unauthenticated session is never bound.
			threadstate.bind();
			subject.getSession().touch();
		}
		catch(Exception e)
		{
			LOGGER.error("Unable to bind subject, reason '" + e.getMessage() + "'", e);
			// Clears whatever bind() managed to attach, so the pooled worker thread does not keep
			// this subject after the failure.
			unbindSession(threadstate);
			throw new InvalidSessionException(this, -1, "Unable to bind session subject " + sessionId + ": " + e.getMessage(), e);
		}
		
		return threadstate;
   }

	/**
	 * Accepts null so that finally blocks can call it when bindSession threw before any
	 * ThreadState existed; clear() removes the Shiro state bound to the current thread.
	 */
	private void unbindSession(ThreadState threadstate)
	{
		if (threadstate != null)
		{
			threadstate.clear();
		}
	}

   /**
    * The container returns the Future to the caller at once and runs this body on another thread.
    * AsyncResult is built only after the value exists, and an exception thrown here is reported to
    * the caller by Future.get as an ExecutionException.
    */
   @Asynchronous
   public Future<Object> doAsynchronousCall(String sessionId, String callString, Map<String, Object> constants) throws ParameterInterpreterException, InvalidSessionException
   {
		ThreadState threadstate = null;
		try
		{
			threadstate = bindSession(sessionId);
			LOGGER.info("Doing async request '" + callString + "'");
			Object result = ParameterInterpreter.interpret(callString, constants);
			LOGGER.info("Done async request.");
			
		    return new AsyncResult<Object>(result);
		}
		catch(InvalidSessionException | ParameterInterpreterException e)
		{
			// Session and interpreter errors pass through unchanged, so callers can tell them
			// apart from the generic wrapper below.
			throw e;
		}
		catch(Exception e)
		{
			throw new ParameterInterpreterException(this, "Error during doAsynchronousCall execution ('" + callString + "')", e);
		}
		finally
		{
			// Runs on success and on every failure, including a failed bindSession, where
			// threadstate is still null.
			unbindSession(threadstate);
		}
   }
	
   @Asynchronous
   public Future<Object> asyncCall(String sessionId, String method, String arguments) throws ParameterInterpreterException, InvalidSessionException
   {
		ThreadState threadstate = null;
		try
		{
			threadstate = bindSession(sessionId);
			LOGGER.info("Doing async call('" + method + "', '" + arguments + "')");
			CometBridgeLocal bridge = getCometBridge();
			Object result = bridge.call(method, arguments); 
			LOGGER.info("Done async request.");
		    return new AsyncResult<Object>(result);
		}
		catch(InvalidSessionException e)
		{
			// Only InvalidSessionException passes through unchanged; every other failure,
			// including a null bridge, becomes a ParameterInterpreterException that names the
			// method and arguments.
			throw e;
		}
		catch(Exception e)
		{
			throw new ParameterInterpreterException(this, "Error during asyncCall execution ('" + method + "', '" + arguments + "')", e);
		}
		finally
		{
			unbindSession(threadstate);
		}
   }

   @Asynchronous
   public Future<Object> asyncGetList(String sessionId, String method, String arguments) throws ParameterInterpreterException, InvalidSessionException
   {
		ThreadState threadstate = null;
		try
		{
			threadstate = bindSession(sessionId);
			LOGGER.info("Doing async call('" + method + "', '" + arguments + "')");
			CometBridgeLocal bridge = getCometBridge();
			// Same flow as asyncCall, except that the bridge's getList is invoked instead of call.
			Object result = bridge.getList(method, arguments); 
			LOGGER.info("Done async request.");
		    return new AsyncResult<Object>(result);
		}
		catch(InvalidSessionException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new ParameterInterpreterException(this, "Error during asyncGetList execution ('" + method + "', '" + arguments + "')", e);
		}
		finally
		{
			unbindSession(threadstate);
		}
   }
}
