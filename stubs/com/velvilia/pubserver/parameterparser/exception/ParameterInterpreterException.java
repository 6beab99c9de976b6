// Stand-in for the PubServer host's API: a call string that could not be interpreted.
package com.velvilia.pubserver.parameterparser.exception;

import com.velvilia.pubserver.exception.PubServerException;

public class ParameterInterpreterException extends PubServerException
{
	private static final long serialVersionUID = 1L;

	public ParameterInterpreterException(Object source, String message, Throwable cause)
	{
		super(source, message, cause);
	}
}
