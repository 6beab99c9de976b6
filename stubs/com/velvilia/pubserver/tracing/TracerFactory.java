// Stand-in for the PubServer host's API: hands out the tracer of a class.
package com.velvilia.pubserver.tracing;

public class TracerFactory
{
	public static Tracer getTracer(Class<?> clazz)
	{
		return new Tracer();
	}
}
