// Stand-in for the PubServer host's API: a Comet entity, its values kept by attribute.
package com.velvilia.pubserver.comet.bridge.entitydata;

import java.util.LinkedHashMap;
import java.util.Map;

public class Comet3EntityData
{
	private final Map<Comet3Attribute, Object> values = new LinkedHashMap<Comet3Attribute, Object>();

	public void set(Comet3Attribute attribute, Object value)
	{
		this.values.put(attribute, value);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + this.values;
	}
}
