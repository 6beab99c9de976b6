// Stand-in for the PubServer host's API: marks a method that the host serves.
package com.velvilia.pubserver.plugin.annotation;

import com.velvilia.pubserver.plugin.PluginMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PubServerMethod
{
	PluginMethod.MethodType type();
}
