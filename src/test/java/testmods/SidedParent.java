package testmods;

/**
 * Test mod classes live outside team.luxinfine.mcsplitter, so the plugin's transformers rewrite them.
 */
public class SidedParent implements SidedParentDefault {
    public int value() {
        return 1;
    }
}
