// Stand-in for the PubServer host's API: a plug-in's tracer. The stand-in host traces nothing.
package com.velvilia.pubserver.tracing;

public class Tracer
{
}
