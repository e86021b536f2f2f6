// Example host: plays launchwrapper's Launch.main and FML's coremod loading, and no more.
package example;

import java.io.File;
import java.net.URL;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

public class Launcher {
    public static final String CORE_PLUGIN = "team.luxinfine.mcsplitter.minecraft.FMLPlugin";

    /**
     * Arguments: client or server, then the OBJ model to read.
     */
    public static void main(String[] args) throws Exception {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] classPath = new URL[entries.length];
        for (int i = 0; i < entries.length; i++)
            classPath[i] = new File(entries[i]).toURI().toURL();
        LaunchClassLoader loader = boot(classPath);
        Class.forName("example.Game", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * Sets Launch.classLoader, loads the coremod's plugin through it, adds the plugin's transformer
     * exclusions and registers each transformer it names.
     */
    public static LaunchClassLoader boot(URL[] classPath) throws Exception {
        LaunchClassLoader loader = new LaunchClassLoader(classPath);
        Launch.classLoader = loader;
        // FML's remapper serves the transformers, so like FML it is left untransformed
        loader.addTransformerExclusion("cpw.mods.fml.common.asm.transformers.deobf.");
        Class<?> pluginClass = Class.forName(CORE_PLUGIN, true, loader);
        for (String exclusion : pluginClass.getAnnotation(IFMLLoadingPlugin.TransformerExclusions.class).value())
            loader.addTransformerExclusion(exclusion);
        for (String transformer : ((IFMLLoadingPlugin) pluginClass.newInstance()).getASMTransformerClass())
            loader.registerTransformer(transformer);
        return loader;
    }
}
