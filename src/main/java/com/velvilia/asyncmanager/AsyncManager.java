/*
 * Keeps the Futures of asynchronous calls in memory under random UUID ticket strings, so a later
 * request can poll for completion and collect the result once. As a singleton bean, every caller
 * shares this one map.
 */
package com.velvilia.asyncmanager;

import java.rmi.ServerException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Singleton;

@Singleton
public class AsyncManager implements AsyncManagerLocal
{
	private Map<String, Future<?>> callsMap = new HashMap<String, Future<?>>();

	@Override
	public String addNewCall(Future<? extends Object> call)
	{
		String result = UUID.randomUUID().toString();
		this.callsMap.put(result, call);
		return result;
	}

	@Override
	public boolean isCallDone(String callId)
	{
		Future<?> call = this.callsMap.get(callId);
		// Unknown ids and cancelled calls both report false, and getCallResult then returns null.
		return call != null && !call.isCancelled() && call.isDone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getCallResult(String callId, Class<T> clazz) throws ServerException
	{
		T result = null;
		if (this.isCallDone(callId))
		{
			// Removed before get(), so each ticket yields its result at most once; a repeated
			// request finds no entry and gets null.
			Future<?> call = this.callsMap.remove(callId);
			try
			{
				result = (T)call.get();
			}
			catch(InterruptedException | ExecutionException e)
			{
				e.printStackTrace();
				throw new ServerException(e.getMessage(), e);
			}
		}
		return result;
	}	
}
