/*
 * Kept at run time on fields, so a column constant's type can be read by reflection.
 */
package com.fenretix.sdk.wepay.core.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SQLite type of a column constant, for example "TEXT" or "INTEGER".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldType {
    String value();
}
