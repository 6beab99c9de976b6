/*
 * Registers the asynchronous-call plugin library with the plugin framework as an eagerly created
 * singleton. Every lifecycle and configuration method only delegates to the superclass; @Startup
 * makes startup run at deployment, and shutdown runs before the bean is destroyed.
 */
package com.velvilia.asyncmanager;

import com.velvilia.pubserver.plugin.PluginLibraryControl;
import com.velvilia.pubserver.plugin.annotation.PubServerPluginLibrary;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Singleton
@Startup
@PubServerPluginLibrary(
	id = "com.velvilia.asyncmanager.AsyncPluginLibraryControl", 
	label = "Asynchronous calls test", 
	url = "", 
	vendor = "vendor.example", 
	version = "1.0", 
	type = PluginLibraryControl.PluginType.UNKNOWN)
public class AsyncPluginLibraryControl extends PluginLibraryControl
{
	@Override
	@PostConstruct
	public void startup()
	{
		super.startup();
	}

	@Override
	@PreDestroy
	public void shutdown()
	{
		super.shutdown();
	}

	@Override
	public void readConfigsForPluginLib()
	{
		super.readConfigsForPluginLib();
	}
}
