// Stand-in for the PubServer host's API: local view of the Comet bridge bean.
package com.velvilia.pubserver.comet.bridge;

import com.velvilia.pubserver.comet3.entity.Row;
import com.velvilia.pubserver.exception.PubServerException;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CometBridgeLocal
{
	public Object call(String method, String arguments) throws PubServerException;
	public List<Row> getList(String method, String arguments);
}
