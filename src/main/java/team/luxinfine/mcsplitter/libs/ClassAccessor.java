/*
 * Answers type-hierarchy questions (name, interface flag, superclass, interfaces, declared
 * methods) from either a loaded Class or an ASM ClassNode, behind one abstract type. getClassInfo
 * resolves a name in three steps: a class already defined by Launch.classLoader, found through a
 * reflective findLoadedClass handle, then bytes from that loader's getClassBytes parsed with ASM,
 * then a .class resource on the classpath. Both subclasses resolve parent and interfaces lazily
 * through getClassInfo and cache the result, so isInstanceOf and getSuperClasses walk a graph
 * built on demand. Class names are kept in slash-separated internal form.
 */
package team.luxinfine.mcsplitter.libs;

import cpw.mods.fml.common.asm.transformers.deobf.FMLDeobfuscatingRemapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.launchwrapper.Launch;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public abstract class ClassAccessor {

    private static final Method findLoadedClass;
    static {
        try {
            // findLoadedClass is protected on ClassLoader, so it is reached by reflection; it only
            // returns classes the loader has already defined and never triggers loading or static
            // initialisation.
            findLoadedClass = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            findLoadedClass.setAccessible(true);
        } catch (Throwable e) {
            // Throwing from the static initialiser makes this class fail to initialise, so no
            // accessor can be used without the handle.
            throw new RuntimeException("The Class#findLoadedClass(String) method could not be accessed! May have trouble finding parent classes via ClassAccessor!", e);
        }
    }

    /**
     * A private constructor means only the nested subclasses can extend this type.
     */
    private ClassAccessor() {}

    public abstract String getName();

    public abstract boolean isInterface();

    @Nullable
    public abstract ClassAccessor getParent();

    public abstract List<ClassAccessor> getInterfaces();

    public abstract List<Member> getMethods();

    public boolean isInstanceOf(String clazzName) {
        return this.isInstanceOf(clazzName, true);
    }

    public boolean isInstanceOf(String clazzName, boolean checkInterfaces) {
        try {
            // Dotted names are converted to slash form because getName returns slash form; a null
            // name yields false, and any failure during lazy resolution is logged and also yields
            // false.
            return clazzName != null && this.isInstanceOf_0( clazzName.replace('.', '/'), checkInterfaces);
        } catch (Throwable t) {
            System.err.println("[JarSplitterAPI] Failed `isInstanceOf ["+clazzName+", "+checkInterfaces+"]`. The current class is '"+this.getName()+"'");
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Gathers names recursively: each interface and its own ancestors, then the parent and its
     * ancestors; the set removes interfaces reached along several paths. The class's own name is
     * not included. With includeInterfaces false, interfaces of ancestors are skipped too.
     */
    public Set<String> getSuperClasses(boolean includeInterfaces) {
        Set<String> classes = new HashSet<>();
        ClassAccessor parent = getParent();
        if (includeInterfaces) {
            for (ClassAccessor iface : getInterfaces()) {
                classes.add(iface.getName());
                classes.addAll(iface.getSuperClasses(true));
            }
        }
        if (parent != null) {
            classes.add(parent.getName());
            classes.addAll(parent.getSuperClasses(includeInterfaces));
        }
        return classes;
    }

    private boolean isInstanceOf_0(String clazz, boolean checkInterfaces) {
        if (clazz == null) return false;
        if (clazz.equals(getName())) return true;
        if (checkInterfaces) for (ClassAccessor i : getInterfaces()) if (i.isInstanceOf_0(clazz, true)) return true;
        ClassAccessor parent = this.getParent();
        return parent != null && parent.isInstanceOf_0(clazz, checkInterfaces);
    }

    @Override
    public String toString() {
        // Calling getParent here forces lazy resolution, and printing the parent recurses through
        // its own toString up the whole chain.
        return "{Name: '"+this.getName()+"', Interfaces: '"+ Arrays.toString(this.getInterfaces().toArray())+"', Parent: '"+this.getParent()+"'}";
    }

    @Nonnull
    public static ClassAccessor of(@Nonnull final ClassNode node) {
        return new ASMClassAccessor(node);
    }

    @Nonnull
    public static ClassAccessor of(@Nonnull final Class<?> clazz) {
        return new JavaClassAccessor(clazz);
    }

    @Nullable
    public static ClassAccessor getClassInfo(@Nonnull final String className) {
        final String normalName = FMLDeobfuscatingRemapper.INSTANCE.map(className.replace('/', '.'));
        final Class<?> clazz   = getLoadedClass(normalName);
        if (clazz != null) return new JavaClassAccessor(clazz);

        final String notchName = FMLDeobfuscatingRemapper.INSTANCE.unmap(className.replace('.', '/'));
        final byte[] bytecode  = getBytecode(notchName);
        if (bytecode != null) {
            final ClassReader reader = new ClassReader(bytecode);
            final ClassNode node = new ClassNode();
            // Only the class header, interfaces and method signatures are read, so method bodies,
            // debug info and frames are skipped.
            reader.accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG| ClassReader.SKIP_FRAMES);
            return new ASMClassAccessor(node);
        }

        // The resource path is absolute from the classpath root; an IOException, including one on
        // close, is swallowed and the method returns null.
        try(final InputStream stream = ClassAccessor.class.getResourceAsStream('/'+notchName+".class")) {
            if (stream != null) {
                final ClassReader reader = new ClassReader(stream);
                final ClassNode node = new ClassNode();
                reader.accept(node, 0);
                return new ASMClassAccessor(node);
            }
        } catch (IOException ignored) {}

        return null;
    }

    @Nullable
    private static Class<?> getLoadedClass(final String clazzName) {
        try {
            // Any failure is printed and turned into null, so getClassInfo falls through to the
            // bytecode path.
            return (Class<?>) findLoadedClass.invoke(Launch.classLoader, clazzName);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static byte[] getBytecode(@Nonnull final String className) {
        try {
            return Launch.classLoader.getClassBytes(className);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Immutable record of one method: its name, its modifier bits and its method Type built from
     * the descriptor.
     */
    public static class Member {
        private final String name;
        private final int mods;
        private final Type desc;

        private Member(String name, int mods, Type desc) {
            this.name = name;
            this.mods = mods;
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public int getModifiers() {
            return mods;
        }

        public Type getDescriptor() {
            return desc;
        }
    }

    /**
     * Each raw field holds unresolved data from the ClassNode; the matching getter converts it on
     * first call, then sets the raw field to null so later calls return the cached result. There
     * is no synchronisation around this.
     */
    private static class ASMClassAccessor extends ClassAccessor {
        final String name;
        String parentName;
        ClassAccessor parent;
        final boolean isInterface;
        List<String> ifaces;
        List<ClassAccessor> interfaces;
        List<MethodNode> rawMethods;
        List<Member> methods;

        ASMClassAccessor(ClassNode node) {
            // The node name is remapped in dotted form and turned back into slash form, so getName
            // matches the form used elsewhere.
            this.name       = FMLDeobfuscatingRemapper.INSTANCE.map(node.name.replace('/', '.')).replace('.', '/');
            // superName is null for java/lang/Object, in which case getParent returns null.
            this.parentName = node.superName;
            this.ifaces     = node.interfaces;
            this.isInterface = Modifier.isInterface(node.access);
            this.rawMethods = node.methods;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public boolean isInterface() {
            return this.isInterface;
        }

        @Override
        public ClassAccessor getParent() {
            if (this.parentName != null) {
                // If the parent cannot be found, getClassInfo returns null; parentName is still
                // cleared, so the lookup is not retried and parent stays null.
                this.parent = getClassInfo(this.parentName);
                this.parentName = null;
            }
            return this.parent;
        }

        @Override
        public List<ClassAccessor> getInterfaces() {
            if (this.ifaces != null) {
                this.interfaces = new ArrayList<>(this.ifaces.size());
                for (String i : this.ifaces) {
                    final ClassAccessor clazz = getClassInfo(i);
                    // Interfaces that cannot be resolved are dropped, so the list can be shorter
                    // than the declared one.
                    if (clazz != null) this.interfaces.add(clazz);
                }
                this.ifaces = null;
            }
            return this.interfaces;
        }

        @Override
        public List<Member> getMethods() {
            if (this.rawMethods != null) {
                this.methods = new ArrayList<>(this.rawMethods.size());
                for (MethodNode m : this.rawMethods)
                    this.methods.add(new Member(m.name, m.access, Type.getMethodType(m.desc)));
                this.rawMethods = null;
            }
            return this.methods;
        }
    }

    private static class JavaClassAccessor extends ClassAccessor {
        final String name;
        String parentName;
        ClassAccessor parent;
        final boolean isInterface;
        List<ClassAccessor> interfaces;
        List<Class<?>> ifaces;
        List<Method> rawMethods;
        List<Member> methods;

        JavaClassAccessor(Class<?> clazz) {
            // Class.getName gives dots, converted to slashes here; unlike the ASM accessor the
            // name is not remapped.
            this.name = clazz.getName().replace('.', '/');
            Class<?> s = clazz.getSuperclass();
            // Class.getSuperclass is null for interfaces and java/lang/Object, leaving parentName
            // null and getParent returning null.
            this.parentName = s == null ? null : s.getName();
            this.isInterface = clazz.isInterface();
            this.ifaces = Arrays.asList(clazz.getInterfaces());
            // getDeclaredMethods lists only methods declared on this class, with no inherited ones
            // and no constructors.
            this.rawMethods = Arrays.asList(clazz.getDeclaredMethods());
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public boolean isInterface() {
            return this.isInterface;
        }

        @Override
        public ClassAccessor getParent() {
            if (this.parentName != null) {
                // The parent goes through getClassInfo by name rather than being wrapped directly,
                // so it passes through the same remapping and lookup chain and may come back null.
                this.parent = this.parentName.isEmpty() ? null : getClassInfo(this.parentName);
                this.parentName = null;
            }
            return this.parent;
        }

        @Override
        public List<ClassAccessor> getInterfaces() {
            if (this.ifaces != null) {
                this.interfaces = new ArrayList<>(this.ifaces.size());
                // Interfaces are wrapped straight from their Class objects, so none are dropped,
                // unlike the ASM accessor.
                for (Class<?> i : this.ifaces) this.interfaces.add(new JavaClassAccessor(i));
                this.ifaces = null;
            }
            return this.interfaces;
        }

        @Override
        public List<Member> getMethods() {
            if (this.rawMethods != null) {
                this.methods = new ArrayList<>(this.rawMethods.size());
                for (Method m : this.rawMethods)
                    this.methods.add(new Member(m.getName(), m.getModifiers(), Type.getMethodType(Type.getMethodDescriptor(m))));
                this.rawMethods = null;
            }
            return this.methods;
        }
    }
}
