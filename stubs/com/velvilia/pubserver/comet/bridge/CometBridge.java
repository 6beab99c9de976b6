// Stand-in for the PubServer host's Comet bridge: it splits the arguments instead of running a
// statement. PubServer deploys it as a module of its own, so it carries no bean annotations.
package com.velvilia.pubserver.comet.bridge;

import com.velvilia.pubserver.comet.bridge.statement.Comet3Statement;
import com.velvilia.pubserver.comet3.entity.Row;
import com.velvilia.pubserver.exception.PubServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CometBridge implements CometBridgeLocal
{
	/**
	 * "stringlist" gives the values between commas, "stringtable" the rows of getList.
	 */
	@Override
	public Object call(String method, String arguments) throws PubServerException
	{
		Comet3Statement.Type type = Comet3Statement.findTypeByName(method);
		if (type == Comet3Statement.Type.STRINGLIST)
		{
			return new ArrayList<String>(Arrays.asList(arguments.split(",")));
		}
		if (type == Comet3Statement.Type.STRINGTABLE)
		{
			return getList(method, arguments);
		}
		throw new PubServerException(this, "Comet bridge method '" + method + "' is not supported.");
	}

	/**
	 * Rows are split at ';', their values at ','.
	 */
	@Override
	public List<Row> getList(String method, String arguments)
	{
		List<Row> result = new ArrayList<Row>();
		for (String line : arguments.split(";"))
		{
			Row row = new Row();
			row.addAll(Arrays.asList(line.split(",")));
			result.add(row);
		}
		return result;
	}
}
