/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The level at which an exception of the annotated type is logged.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogAs {
	Level level();
}
