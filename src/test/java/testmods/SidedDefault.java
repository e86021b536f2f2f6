/*
 * Supplies a default name() that SidedMod overrides; TransformersTest expects it off the server.
 */
package testmods;

public interface SidedDefault {
    default String name() {
        return "interface";
    }
}
