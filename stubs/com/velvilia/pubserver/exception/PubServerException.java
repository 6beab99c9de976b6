// Stand-in for the PubServer host's API: base of the host's checked exceptions.
package com.velvilia.pubserver.exception;

public class PubServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The source is the object that raised the error; the stand-in host does not keep it.
	 */
	public PubServerException(Object source, String message)
	{
		super(message);
	}

	public PubServerException(Object source, String message, Throwable cause)
	{
		super(message, cause);
	}
}
