// Stand-in for the PubServer host's API: the record id entity.
package com.velvilia.pubserver.comet.bridge.entitydata;

public class RecordId extends Comet3EntityData
{
	public enum RecordIdAttribute implements Comet3Attribute
	{
		id, id2, id3, stringId
	}
}
