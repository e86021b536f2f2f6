package team.luxinfine.mcsplitter.api;

/**
 * The logical side a method marked with Environment belongs to.
 */
public enum TargetSide {
    CLIENT, SERVER
}
