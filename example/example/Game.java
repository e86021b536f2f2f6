// Example host: plays FML's part for FMLMod, then uses a small mod as a mod would. It is loaded
// through the LaunchClassLoader, so the coremod's transformers have rewritten ExampleMod.
package example;

import java.io.FileInputStream;
import java.io.InputStream;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.ICrashCallable;
import cpw.mods.fml.common.event.FMLConstructionEvent;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import ml.luxinfine.helper.render.ObjGroupObject;
import ml.luxinfine.helper.render.ObjRender;

import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import team.luxinfine.mcsplitter.api.CompileRandom;
import team.luxinfine.mcsplitter.api.Environment;
import team.luxinfine.mcsplitter.api.Functions;
import team.luxinfine.mcsplitter.api.ModuleInvoke;
import team.luxinfine.mcsplitter.api.TargetSide;
import team.luxinfine.mcsplitter.minecraft.FMLMod;

/**
 * Drives FMLMod through construction and load by hand, then calls ExampleMod once on the main
 * thread and once on a thread named "Server thread", so the answers of its side-marked methods can
 * be compared.
 */
public class Game {
    public static void main(String[] args) throws Exception {
        // Only a first argument equal to "server" picks the dedicated side; no argument or any
        // other word gives the client.
        boolean server = args.length > 0 && args[0].equals("server");
        // The side must be set before onConstruct, because Invoke._isDedicatedServer is set there
        // from the physical side.
        FMLCommonHandler.instance().setSide(server ? Side.SERVER : Side.CLIENT);
        FMLMod mod = new FMLMod();
        mod.onConstruct(new FMLConstructionEvent());
        mod.onLoad(new FMLInitializationEvent());
        System.out.println("Physical side: " + FMLCommonHandler.instance().getSide());

        ExampleMod example = new ExampleMod();
        // On the client, the main thread loads a remote (client) world, so Invoke.isServer stays
        // false for it.
        if (!server)
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(new World(true)));
        report(example);
        // This thread loads a non-remote (server) world before it reports, so it is marked as a
        // server thread while the main thread is not.
        Thread serverThread = new Thread(() -> {
            MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(new World(false)));
            report(example);
        }, "Server thread");
        serverThread.start();
        // Joining keeps the server thread's lines ahead of the ones below.
        serverThread.join();

        // TransformersTest expects RandomMod's CompileRandom calls to become fixed values with the
        // upper bound excluded (randInt(10, 20) stays in 10..19), so both roll() calls print the
        // same number from 1 to 99.
        System.out.println("randInt(1, 100): " + example.roll() + ", again: " + example.roll() + "; randBool(): " + example.coin());
        System.out.println("ModuleInvoke.invoke: " + example.helperVersion());
        // A second argument names an OBJ file; try-with-resources closes the stream even when
        // reading throws.
        if (args.length > 1) {
            try (InputStream stream = new FileInputStream(args[1])) {
                ObjGroupObject[] groups = ObjRender.readFrom(stream).groups;
                for (int i = 0; i < groups.length; i++)
                    System.out.println("Model " + args[1] + " group " + i + ": " + groups[i].faces.length + " faces");
            }
        }
    }

    /**
     * Prints greeting() and secret() tagged with the thread name, then every registered crash
     * callable; call() throws a checked Exception, which is rethrown unchecked so report can run
     * inside the thread's lambda.
     */
    private static void report(ExampleMod example) {
        String thread = "[" + Thread.currentThread().getName() + "] ";
        System.out.println(thread + "greeting(): " + example.greeting() + "; secret(): " + example.secret());
        for (ICrashCallable callable : FMLCommonHandler.instance().getCrashCallables()) {
            try {
                System.out.println(thread + callable.getLabel() + ": " + callable.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Gives greeting() a body to fall back to: by what TransformersTest expects of SidedMod, off
     * the server ExampleMod answers "inherited greeting", and secret(), having nothing to inherit,
     * answers 0.
     */
    public static class ModBase {
        public String greeting() {
            return "inherited greeting";
        }
    }

    public static class ExampleMod extends ModBase {
        @Override
        @Environment(TargetSide.SERVER)
        public String greeting() {
            return "server greeting";
        }

        @Environment(TargetSide.SERVER)
        public int secret() {
            return 42;
        }

        public int roll() {
            return CompileRandom.randInt(1, 100);
        }

        public boolean coin() {
            return CompileRandom.randBool();
        }

        public String helperVersion() {
            // The cast picks which overload of invoke is used.
            return ModuleInvoke.invoke("helper", (Functions.ObjectSupplier<String>) () -> "helper present", () -> "helper missing");
        }
    }
}
