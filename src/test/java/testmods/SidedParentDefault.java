package testmods;

/**
 * Implemented by SidedParent alone, so SidedMod inherits its default through its parent.
 */
public interface SidedParentDefault {
    default String title() {
        return "parent's interface";
    }
}
