/*
 * Records which side the game runs on. At mod construction it copies FML's dedicated-server flag
 * into Invoke._isDedicatedServer. At initialization it registers itself on the Forge event bus and
 * adds a crash-report entry naming the detected side. On each world load it marks the current
 * thread as server or client.
 */
package team.luxinfine.mcsplitter.minecraft;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.ICrashCallable;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLConstructionEvent;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import team.luxinfine.mcsplitter.api.Invoke;

/**
 * This mod is required to properly recognize if we are on server or client.
 */
@Mod(modid = "JarSplitterAPI", acceptableRemoteVersions = "*")
public class FMLMod {
    /**
     * Set to true on a thread that loaded a non-remote world and false after a remote one. Threads
     * started afterwards from that thread inherit the value, and it is null before any world load.
     */
    public static final InheritableThreadLocal<Boolean> SERVER_THREAD = new InheritableThreadLocal<>();

    @Mod.EventHandler
    public void onConstruct(FMLConstructionEvent event) {
        Invoke._isDedicatedServer = FMLCommonHandler.instance().getSide().isServer();
    }

    @Mod.EventHandler
    public void onLoad(FMLInitializationEvent event) {
        // Without this registration onWorldLoad would never receive WorldEvent.Load.
        MinecraftForge.EVENT_BUS.register(this);
        FMLCommonHandler.instance().registerCrashCallable(new ICrashCallable() {
            @Override
            public String getLabel() {
                return "[JarSplitter] Current detected side";
            }

            @Override
            public String call() {
                // For example, Invoke.isServer() true with _isDedicatedServer false yields "SERVER
                // (Integrated)".
                return Invoke.isServer() ? (Invoke._isDedicatedServer ? "SERVER (Dedicated)" : "SERVER (Integrated)") : "CLIENT";
            }
        });

    }

    @SubscribeEvent
    public void onWorldLoad(WorldEvent.Load event) {
        SERVER_THREAD.set(!event.world.isRemote);
    }
}
