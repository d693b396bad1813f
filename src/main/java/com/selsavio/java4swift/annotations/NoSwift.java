package com.selsavio.java4swift.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that the Java-to-Swift bridge leaves out.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NoSwift {
}
