// Stand-in for the PubServer host's API: describes a plug-in library.
package com.velvilia.pubserver.plugin.annotation;

import com.velvilia.pubserver.plugin.PluginLibraryControl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PubServerPluginLibrary
{
	String id();
	String label();
	String url();
	String vendor();
	String version();
	PluginLibraryControl.PluginType type();
}
