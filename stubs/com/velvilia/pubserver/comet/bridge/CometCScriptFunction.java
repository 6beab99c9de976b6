// Stand-in for the PubServer host's API: marks a method callable from Comet scripts.
package com.velvilia.pubserver.comet.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CometCScriptFunction
{
}
