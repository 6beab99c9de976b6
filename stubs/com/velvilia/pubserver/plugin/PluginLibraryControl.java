// Stand-in for the PubServer host's API: base of a plug-in library's start-up bean.
package com.velvilia.pubserver.plugin;

import com.velvilia.pubserver.plugin.annotation.PubServerPluginLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginLibraryControl
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PluginLibraryControl.class);

	public enum PluginType
	{
		UNKNOWN
	}

	public void startup()
	{
		readConfigsForPluginLib();
		LOGGER.info("Plug-in library " + describe() + " started.");
	}

	public void shutdown()
	{
		LOGGER.info("Plug-in library " + describe() + " stopped.");
	}

	/**
	 * The stand-in host keeps no configurations, so there is nothing to read.
	 */
	public void readConfigsForPluginLib()
	{
	}

	private String describe()
	{
		PubServerPluginLibrary library = getClass().getAnnotation(PubServerPluginLibrary.class);
		return "'" + library.label() + "' " + library.version();
	}
}
