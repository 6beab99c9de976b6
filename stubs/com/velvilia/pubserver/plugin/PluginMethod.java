// Stand-in for the PubServer host's API: the kinds of plug-in methods.
package com.velvilia.pubserver.plugin;

public class PluginMethod
{
	public enum MethodType
	{
		GENERIC
	}
}
