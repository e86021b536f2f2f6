/*
 * Annotation for fields and methods carrying one string value; it is recorded in class files but
 * not kept for reflection at run time.
 */
package team.luxinfine.mcsplitter.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface ForceName {
    String value();
}
