// Stand-in for the PubServer host's parameter interpreter: it only fills in placeholders.
package com.velvilia.pubserver.parameterparser;

import com.velvilia.pubserver.parameterparser.exception.ParameterInterpreterException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterInterpreter
{
	private static final Pattern PLACEHOLDER = Pattern.compile("<([^<>]+)>");

	/**
	 * Returns the call string with each &lt;Name&gt; replaced by the constant of that name.
	 */
	public static Object interpret(String callString, Map<String, Object> constants) throws ParameterInterpreterException
	{
		Matcher matcher = PLACEHOLDER.matcher(callString);
		StringBuilder result = new StringBuilder();
		while (matcher.find())
		{
			if (!constants.containsKey(matcher.group(1)))
			{
				throw new ParameterInterpreterException(ParameterInterpreter.class, "No constant for placeholder " + matcher.group(), null);
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(constants.get(matcher.group(1)))));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
