/*
 * Member-less marker annotation for types, recorded in class files but not kept for run-time
 * reflection.
 */
package team.luxinfine.mcsplitter.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SkipBadMagicNumber {}
