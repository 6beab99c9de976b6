/*
 * Local view of the ticket registry: register a Future, poll it by ticket, then collect its
 * result.
 */
package com.velvilia.asyncmanager;

import java.rmi.ServerException;
import java.util.concurrent.Future;

import javax.ejb.Local;

@Local
public interface AsyncManagerLocal
{
	public String addNewCall(Future<? extends Object> call);
	public boolean isCallDone(String callId);
	public <T> T getCallResult(String callId, Class<T> clazz) throws ServerException;
}
