// Stand-in for the PubServer host's API: an attribute of a Comet entity.
package com.velvilia.pubserver.comet.bridge.entitydata;

public interface Comet3Attribute
{
}
