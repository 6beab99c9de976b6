// Stand-in for the PubServer host's API: an error raised by a Comet script function.
package com.velvilia.pubserver.comet.exception;

import com.velvilia.pubserver.exception.PubServerException;

public class CometException extends PubServerException
{
	private static final long serialVersionUID = 1L;

	public CometException(Object source, String message)
	{
		super(source, message);
	}

	public CometException(Object source, String message, Throwable cause)
	{
		super(source, message, cause);
	}
}
