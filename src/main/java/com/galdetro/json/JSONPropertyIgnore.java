/*
 * Declares an element-free marker annotation, allowed only on methods and retained at runtime for
 * reflective lookup.
 */
package com.galdetro.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface JSONPropertyIgnore {}
