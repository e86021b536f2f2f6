// Stand-in for launchwrapper's LaunchClassLoader: defines the game's classes itself from the class
// path it was started with, handing each one's bytes (null where there are none) through the
// registered transformers in order.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {
    private final ClassLoader parent = LaunchClassLoader.class.getClassLoader();
    private final List<IClassTransformer> transformers = new ArrayList<>();
    private final List<String> classLoaderExceptions = new ArrayList<>(Arrays.asList("java.", "javax.", "sun.", "jdk.",
            "org.objectweb.asm.", "net.minecraft.launchwrapper.", "cpw.mods.fml.relauncher."));
    private final List<String> transformerExceptions = new ArrayList<>();

    public LaunchClassLoader(URL[] sources) {
        super(sources, null);
    }

    public void registerTransformer(String transformerClassName) {
        try {
            // Unlike launchwrapper, which logs a transformer that fails to load and carries on,
            // this stub throws.
            transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register transformer " + transformerClassName, e);
        }
    }

    public void addClassLoaderExclusion(String toExclude) {
        classLoaderExceptions.add(toExclude);
    }

    public void addTransformerExclusion(String toExclude) {
        transformerExceptions.add(toExclude);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (startsWithAny(name, classLoaderExceptions))
            return parent.loadClass(name);
        try {
            byte[] bytes = getClassBytes(name);
            if (!startsWithAny(name, transformerExceptions))
                for (IClassTransformer transformer : transformers)
                    bytes = transformer.transform(name, name, bytes);
            if (bytes == null)
                throw new ClassNotFoundException(name);
            // No class cache or code source is kept here, unlike launchwrapper.
            return defineClass(name, bytes, 0, bytes.length);
        } catch (ClassNotFoundException e) {
            throw e;
        } catch (Throwable t) {
            throw new ClassNotFoundException(name, t);
        }
    }

    /**
     * Reads a class file from this loader's own class path; null where there is none.
     */
    public byte[] getClassBytes(String name) throws IOException {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null)
            return null;
        try (InputStream in = resource.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static boolean startsWithAny(String name, List<String> prefixes) {
        for (String prefix : prefixes)
            if (name.startsWith(prefix))
                return true;
        return false;
    }
}
