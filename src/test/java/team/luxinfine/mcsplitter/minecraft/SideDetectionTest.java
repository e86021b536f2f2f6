/*
 * Runs FMLMod's construction and load on the client side. It then checks, each time on a fresh
 * thread that has loaded one world, what Invoke.isServer and the last registered crash callable
 * report. Finally it reconstructs on the server side.
 */
package team.luxinfine.mcsplitter.minecraft;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.ICrashCallable;
import cpw.mods.fml.common.event.FMLConstructionEvent;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import team.luxinfine.mcsplitter.api.Invoke;

public class SideDetectionTest {

    @Test
    public void eachThreadTakesTheSideOfTheWorldItLoaded() throws Exception {
        FMLCommonHandler.instance().setSide(Side.CLIENT);
        FMLMod mod = new FMLMod();
        mod.onConstruct(new FMLConstructionEvent());
        mod.onLoad(new FMLInitializationEvent());
        List<ICrashCallable> callables = FMLCommonHandler.instance().getCrashCallables();
        // Taken from the end of the list, where the test expects the side reporter that onLoad
        // added.
        ICrashCallable detectedSide = callables.get(callables.size() - 1);

        // A server world loaded on a client counts as server, and the reporter says "SERVER
        // (Integrated)".
        assertEquals(Arrays.asList(true, "SERVER (Integrated)"), loadWorld(false, detectedSide));
        assertEquals(Arrays.asList(false, "CLIENT"), loadWorld(true, detectedSide));

        FMLCommonHandler.instance().setSide(Side.SERVER);
        // Constructing again after switching to SERVER sets _isDedicatedServer, so even a thread
        // that loaded a remote world reports the dedicated server.
        mod.onConstruct(new FMLConstructionEvent());
        try {
            assertEquals(Arrays.asList(true, "SERVER (Dedicated)"), loadWorld(true, detectedSide));
        } finally {
            // Restores the shared static state for other tests; it is in finally so it still runs
            // when the assertion fails.
            FMLCommonHandler.instance().setSide(Side.CLIENT);
            Invoke._isDedicatedServer = false;
        }
    }

    /**
     * On a new thread, posts the load of a client (remote) or server world, then asks the side.
     */
    private static List<Object> loadWorld(boolean remote, Callable<String> detectedSide) throws Exception {
        // Each check gets a new thread, because the server mark is kept per thread and an old mark
        // would carry over.
        FutureTask<List<Object>> task = new FutureTask<>(() -> {
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(new World(remote)));
            return Arrays.asList(Invoke.isServer(), detectedSide.call());
        });
        new Thread(task).start();
        return task.get();
    }
}
