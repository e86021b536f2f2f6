// Stand-in for launchwrapper's IClassTransformer: the host (Minecraft's launcher) is not served here.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
