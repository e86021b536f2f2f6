package team.luxinfine.mcsplitter.api;

import java.lang.reflect.Field;

import cpw.mods.fml.common.FMLCommonHandler;

import sun.misc.Unsafe;

import team.luxinfine.mcsplitter.minecraft.FMLMod;

/**
 * Side detection for the current thread, set up by FMLMod.
 */
public class Invoke {
    public static final Unsafe unsafe;
    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            unsafe = (Unsafe) field.get(null);
        } catch (Throwable t) {
            throw new RuntimeException("[JarSplitterAPI] Unsafe could not be accessed", t);
        }
    }

    /**
     * Set by FMLMod.onConstruct from the physical side.
     */
    public static boolean _isDedicatedServer;

    /**
     * True on a dedicated server, else only on a thread that has loaded a server world.
     */
    public static boolean isServer() {
        return _isDedicatedServer || Boolean.TRUE.equals(FMLMod.SERVER_THREAD.get());
    }

    /**
     * As isServer, but a thread that has loaded no world yet is judged by FML's effective side.
     */
    public static boolean isServerFuzzy() {
        if (_isDedicatedServer)
            return true;
        Boolean serverThread = FMLMod.SERVER_THREAD.get();
        return serverThread != null ? serverThread : FMLCommonHandler.instance().getEffectiveSide().isServer();
    }
}
