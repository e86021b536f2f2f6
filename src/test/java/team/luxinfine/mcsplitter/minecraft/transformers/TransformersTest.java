/*
 * Loads testmods classes through a launch class loader set up by Launcher.boot and checks the
 * effect of each registered transformer: side guards on Environment methods, frames computed
 * without loading merged types, CompileRandom calls fixed at transformation, a missing class
 * passing through, and OBJ reading through ObjRender. Mods are reached through JDK interfaces,
 * because the loader's copies of these types are not the test's own.
 */
package team.luxinfine.mcsplitter.minecraft.transformers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

import example.Launcher;

import net.minecraft.launchwrapper.LaunchClassLoader;

import team.luxinfine.mcsplitter.minecraft.FMLPlugin;

/**
 * Mod classes of testmods loaded through the stand-in LaunchClassLoader, set up as the example's
 * launcher sets it up, and reached through JDK types.
 */
public class TransformersTest {
    /**
     * Shared by every test and by ClassAccessorTest.
     */
    private static LaunchClassLoader loader;

    @BeforeClass
    public static void boot() throws Exception {
        // Holds the location of the main classes and that of the test classes, so testmods and the
        // API are loaded, and transformed, by this loader.
        loader = Launcher.boot(new URL[]{
                FMLPlugin.class.getProtectionDomain().getCodeSource().getLocation(),
                TransformersTest.class.getProtectionDomain().getCodeSource().getLocation()});
    }

    private static Object newMod(String name) throws Exception {
        return Class.forName("testmods." + name, true, loader).newInstance();
    }

    @Test
    public void environmentGuardRunsTheBodyOnlyOnTheServer() throws Exception {
        // Off the server, value 1, name "interface" and the title are inherited from SidedParent
        // and SidedDefault, and secret, flag and object give 0, false and null; client() gives 7
        // in both lists.
        List<Object> inherited = Arrays.asList(1, "interface", "parent's interface", 0L, false, null, 7);
        List<Object> own = Arrays.asList(2, "own", "own title", 42L, true, "object", 7);
        assertEquals(inherited, callSidedMod("main", null));
        // With no mark the thread name decides, matching isServerFuzzy's fallback to FML's
        // effective side; a set mark overrides the name either way, as the next two calls show.
        assertEquals(own, callSidedMod("Server thread", null));
        assertEquals(own, callSidedMod("worker", true));
        assertEquals(inherited, callSidedMod("Server thread", false));

        // The Invoke loaded by the loader is the one the transformed mod reads, so its flag is set
        // instead of the test's own.
        Class<?> invoke = loader.loadClass("team.luxinfine.mcsplitter.api.Invoke");
        invoke.getField("_isDedicatedServer").setBoolean(null, true);
        try {
            assertEquals(own, callSidedMod("main", null));
        } finally {
            // Reset in finally, so a failed assertion does not leave later calls on the dedicated
            // side.
            invoke.getField("_isDedicatedServer").setBoolean(null, false);
        }
    }

    /**
     * Calls SidedMod on a new thread of that name, which has loaded a server world (true), a
     * client world (false) or none (null).
     */
    @SuppressWarnings("unchecked")
    private static Object callSidedMod(String threadName, Boolean serverThread) throws Exception {
        // The mark comes from the loader's FMLMod and is set on the worker thread itself, because
        // it is kept per thread.
        ThreadLocal<Boolean> mark = (ThreadLocal<Boolean>) loader.loadClass("team.luxinfine.mcsplitter.minecraft.FMLMod")
                .getField("SERVER_THREAD").get(null);
        Callable<?> mod = (Callable<?>) newMod("SidedMod");
        FutureTask<Object> task = new FutureTask<>(() -> {
            if (serverThread != null)
                mark.set(serverThread);
            return mod.call();
        });
        new Thread(task, threadName).start();
        return task.get();
    }

    @Test
    public void framesAreComputedWithoutLoadingTheMergedTypes() throws Exception {
        // Loading without initializing transforms FramesMod; the checks below then show that
        // Square and Shape were still not loaded, so the frames were computed from class data
        // alone.
        Class<?> mod = Class.forName("testmods.FramesMod", false, loader);
        Method findLoadedClass = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoadedClass.setAccessible(true);
        assertNull(findLoadedClass.invoke(loader, "testmods.FramesMod$Square"));
        assertNull(findLoadedClass.invoke(loader, "testmods.FramesMod$Shape"));
        // Running the method shows the written frames are valid.
        assertEquals("squarecircle", ((Supplier<?>) mod.newInstance()).get());
    }

    @Test
    public void compileRandomCallsBecomeConstants() throws Exception {
        Supplier<?> mod = (Supplier<?>) newMod("RandomMod");
        long[] values = (long[]) mod.get();
        // Equal arrays from two calls show the values were fixed at transformation rather than
        // drawn on each call.
        assertArrayEquals(values, (long[]) mod.get());
        for (long value : values)
            assertTrue(value + " is outside 10..19", value >= 10 && value < 20);

        try {
            // The variable lower bound cannot be fixed, so the test expects an
            // IllegalArgumentException during transformation, which the loader reports as the
            // cause of a ClassNotFoundException.
            newMod("BadRandomMod");
            fail("randInt with a variable argument was accepted");
        } catch (ClassNotFoundException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void aMissingClassPassesTheTransformersAsNull() throws Exception {
        try {
            loader.loadClass("testmods.Missing");
            fail("a class with no bytes was loaded");
        } catch (ClassNotFoundException e) {
            // No cause means the transformers took the null bytes without throwing.
            assertNull(e.getCause());
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void objRenderReadsObjThroughTheHook() throws Exception {
        Function<String, String> mod = (Function<String, String>) newMod("ModelMod");
        // The expected text lists group a (vertices 1, 2, 4) before group b (vertices 1, 2, 3),
        // although the file has b first.
        String obj = "v 0 0 0\nv 1 0 0\nv 0 1 0\nv 0 0 1\ng b\nf 1 2 3\ng a\nf 1 2 4\n";
        assertEquals("[ 0.0,0.0,0.0 1.0,0.0,0.0 0.0,0.0,1.0 ][ 0.0,0.0,0.0 1.0,0.0,0.0 0.0,1.0,0.0 ]", mod.apply(obj));
        // the helper's loader gets the whole stream when the OBJ parser fails partway through
        assertEquals("The helper mod's own model format is not available in this stand-in; " + obj.length() + " bytes given",
                mod.apply(obj.replace("f 1 2 4", "f 1 2 5")));
    }
}
