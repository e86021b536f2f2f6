// Stand-in for FML's deobfuscating remapper. This is a deobfuscated development environment, so
// every name maps to itself.
package cpw.mods.fml.common.asm.transformers.deobf;

public class FMLDeobfuscatingRemapper {
    public static final FMLDeobfuscatingRemapper INSTANCE = new FMLDeobfuscatingRemapper();

    public String map(String typeName) {
        return typeName;
    }

    public String unmap(String typeName) {
        return typeName;
    }
}
