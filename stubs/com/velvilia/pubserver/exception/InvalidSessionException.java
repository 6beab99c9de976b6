// Stand-in for the PubServer host's API: a missing, expired or unauthenticated session.
package com.velvilia.pubserver.exception;

public class InvalidSessionException extends PubServerException
{
	private static final long serialVersionUID = 1L;

	public InvalidSessionException(Object source, int code, String message)
	{
		super(source, message);
	}

	public InvalidSessionException(Object source, int code, String message, Throwable cause)
	{
		super(source, message, cause);
	}
}
