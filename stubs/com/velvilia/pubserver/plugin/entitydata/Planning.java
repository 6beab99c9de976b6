// Stand-in for the PubServer host's API: the planning entity.
package com.velvilia.pubserver.plugin.entitydata;

public class Planning
{
	public enum properties
	{
		bucketId
	}
}
