// Stand-in for the PubServer host's API: the product entity.
package com.velvilia.pubserver.comet.bridge.entitydata;

public class Product extends Comet3EntityData
{
	public enum ProductAttribute implements Comet3Attribute
	{
		id, id2, id3, stringId, name
	}
}
