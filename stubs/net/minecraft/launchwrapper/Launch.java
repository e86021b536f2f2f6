// Stand-in for launchwrapper's Launch: only the loader that the launching code sets.
package net.minecraft.launchwrapper;

public class Launch {
    public static LaunchClassLoader classLoader;
}
