/*
 * Marker annotation for methods and constructors, kept in class files only; DESC holds its JVM
 * descriptor string from ASM's Type, the form in which ASM class nodes name their annotations.
 */
package team.luxinfine.mcsplitter.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.objectweb.asm.Type;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface NoStringsEncrypt {
    String DESC = Type.getType(NoStringsEncrypt.class).getDescriptor();
}
