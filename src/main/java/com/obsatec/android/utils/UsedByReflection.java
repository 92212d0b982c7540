/*
 * Valueless marker annotation allowed on types, constructors, methods and fields, kept with the
 * default class retention.
 */
package com.obsatec.android.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE, ElementType.CONSTRUCTOR})
public @interface UsedByReflection {
}
