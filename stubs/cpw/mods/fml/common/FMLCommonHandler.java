// Stand-in for FML's FMLCommonHandler (Minecraft Forge 1.7.10): the physical side that the
// launching code sets, the effective side of the calling thread, and the crash report's callables.
package cpw.mods.fml.common;

import java.util.ArrayList;
import java.util.List;

import cpw.mods.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final List<ICrashCallable> crashCallables = new ArrayList<>();
    private Side side = Side.CLIENT;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    /**
     * Minecraft names its server thread "Server thread"; every other thread counts as the client's.
     */
    public Side getEffectiveSide() {
        return Thread.currentThread().getName().equals("Server thread") ? Side.SERVER : Side.CLIENT;
    }

    public void registerCrashCallable(ICrashCallable callable) {
        crashCallables.add(callable);
    }

    public List<ICrashCallable> getCrashCallables() {
        return crashCallables;
    }
}
