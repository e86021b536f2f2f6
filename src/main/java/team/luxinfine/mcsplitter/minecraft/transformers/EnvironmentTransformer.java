/*
 * Inserts a side guard at the start of each method that has a body, is not a constructor or static
 * initializer, and carries the class-file Environment annotation. The guard calls isValidSide with
 * whether the method is marked SERVER. When the check passes, control jumps into the original
 * body. Otherwise the method returns at once: it calls the inherited implementation found by
 * getMethodOverrideLocation with the same arguments, or returns a zero or null default when there
 * is none or the method is static. Classes where no method is guarded keep their original bytes.
 */
package team.luxinfine.mcsplitter.minecraft.transformers;

import static org.objectweb.asm.Opcodes.*;

import java.lang.reflect.Modifier;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

import team.luxinfine.mcsplitter.api.Invoke;
import team.luxinfine.mcsplitter.api.TargetSide;
import team.luxinfine.mcsplitter.libs.ASMClassWriter;
import team.luxinfine.mcsplitter.libs.ClassAccessor;

public class EnvironmentTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null)
            return null;
        ClassNode classNode = new ClassNode();
        ClassReader classReader = new ClassReader(basicClass);
        classReader.accept(classNode, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        // Built once per class and reused for every method's super lookup.
        ClassAccessor accessor = ClassAccessor.of(classNode);

        boolean modified = false;
        for (MethodNode method : classNode.methods) {
            // only methods with a body, no constructors or static initializers
            if ((method.access & Opcodes.ACC_ABSTRACT) == 0 && (method.access & Opcodes.ACC_NATIVE) == 0 &&
                    !method.name.equals("<init>") && !method.name.equals("<clinit>")) {
                TargetSide side = getSide(method); // read side from annotation
                if (side == null)
                    continue;
                // resolve the super implementation, if any (none for static methods)
                String location = Modifier.isStatic(method.access) ? null : getMethodOverrideLocation(accessor, method.name, Type.getMethodType(method.desc));

                int returnCode = getReturnOpcode(Type.getReturnType(method.desc).getDescriptor());
                // This label marks the start of the original body, and jumping to it skips the
                // early return.
                LabelNode l = new LabelNode();
                InsnList list = new InsnList();
                // checking side
                list.add(new InsnNode(side == TargetSide.SERVER ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                // The guard calls back into this class by its runtime name, so this class must be
                // loadable from the transformed code.
                list.add(new MethodInsnNode(INVOKESTATIC, getClass().getName().replace('.', '/'), "isValidSide", "(Z)Z", false));
                // IFNE jumps into the original body when isValidSide returned true.
                list.add(new JumpInsnNode(Opcodes.IFNE, l));
                if (location == null) { // if function not defined in super -> return default value
                    if (returnCode == ARETURN)
                        list.add(new InsnNode(ACONST_NULL));
                    else if (returnCode == DRETURN)
                        list.add(new InsnNode(DCONST_0));
                    else if (returnCode == FRETURN)
                        list.add(new InsnNode(FCONST_0));
                    else if (Type.getReturnType(method.desc) == Type.LONG_TYPE)
                        list.add(new LdcInsnNode(0L));
                    else if (returnCode != RETURN)
                        list.add(new InsnNode(ICONST_0));
                } else { // load this and all arguments and call super
                    // Slot 0 holds this and the arguments follow, with long and double taking two
                    // slots. For (JI)V the long sits in slots 1–2 and the int in slot 3.
                    int pos = 0;
                    list.add(new VarInsnNode(ALOAD, pos++));
                    for (Type t : Type.getArgumentTypes(method.desc)) {
                        list.add(new VarInsnNode(getLoadOpcode(t.getDescriptor()), pos));
                        pos += t.getSize();
                    }
                    // location is a tag character, 'I' for an interface owner and 'T' otherwise,
                    // followed by the owner name. The tag sets ASM's isInterface flag for the
                    // INVOKESPECIAL.
                    list.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, location.substring(1), method.name, method.desc, location.charAt(0) == 'I'));
                }
                // return result
                list.add(new InsnNode(returnCode));
                // The label goes after the return, so the original first instruction follows it
                // directly.
                list.add(l);
                // paste instructions at start of method
                method.instructions.insert(list);
                modified = true;
            }
        }

        if (!modified) return basicClass;
        // Frames must be recomputed because the inserted jump adds a branch target.
        ASMClassWriter writer = new ASMClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        classNode.accept(writer);
        return writer.toByteArray();
    }

    /**
     * This method inserted to annotated methods.
     * It can block calling method based on this environment
     *
     * @param serverFunction method wanted to be run on server environment
     * @return is environment is valid for method
     */
    public static boolean isValidSide(boolean serverFunction) {
        // Non-server methods always pass; server methods pass only when Invoke.isServerFuzzy() is
        // true.
        return !serverFunction || Invoke.isServerFuzzy();
    }

    /**
     * Object and array descriptors, which start with 'L' or '[', fall to the default ALOAD.
     */
    public static int getLoadOpcode(String descriptor) {
        switch (descriptor) {
            case "I":
            case "B":
            case "S":
            case "Z":
            case "C":
                return ILOAD;
            case "J":
                return LLOAD;
            case "D":
                return DLOAD;
            case "F":
                return FLOAD;
            default:
                return ALOAD;
        }
    }

    /**
     * "V" maps to RETURN, and objects and arrays fall to the default ARETURN.
     */
    public static int getReturnOpcode(String descriptor) {
        switch (descriptor) {
            case "I":
            case "B":
            case "S":
            case "Z":
            case "C":
                return IRETURN;
            case "J":
                return LRETURN;
            case "D":
                return DRETURN;
            case "F":
                return FRETURN;
            case "V":
                return RETURN;
            default:
                return ARETURN;
        }
    }

    /**
     * Only invisibleAnnotations are read, so the Environment annotation must be kept in the class
     * file but not at runtime. Returns null when the annotation is absent or malformed, or when
     * its constant is unknown, which leaves the method unguarded.
     */
    private static TargetSide getSide(MethodNode method) {
        if (method.invisibleAnnotations != null)
            for (AnnotationNode an : method.invisibleAnnotations) // get our annotation
                if (an.desc.equals("Lteam/luxinfine/mcsplitter/api/Environment;")) {
                    for (int i = 0; i < an.values.size(); i++)
                        if ("value".equals(an.values.get(i)) && i + 1 < an.values.size()) { // find "value" key
                            Object v = an.values.get(i + 1);
                            // An enum value appears as a String[2] of descriptor and constant
                            // name, so index 1 is the constant name.
                            if (v instanceof String[] && ((String[]) v).length == 2)
                                try { // recognize side
                                    return TargetSide.valueOf(((String[]) v)[1]);
                                } catch (Throwable t) {
                                    System.err.println("[JarSplitterAPI] Invalid Environment value: " + ((String[]) v)[1]);
                                    t.printStackTrace();
                                    return null;
                                }
                        }
                    // Reached when the annotation has no "value" entry holding an enum.
                    System.err.println("[JarSplitterAPI] Invalid Environment descriptor: " + an.values);
                    return null;
                }
        return null;
    }

    /**
     * The search starts at the class itself but skips its own methods. A null result means no
     * inherited concrete body exists. Any failure is wrapped in an Error, which stops the class
     * from loading.
     */
    public static String getMethodOverrideLocation(ClassAccessor superClass, String method, Type desc) {
        try {
            return getMethodOverrideLocation_0(superClass.getName(), superClass, method, desc);
        } catch (Throwable t) {
            throw new Error("[JarSplitterAPI] Cant check super method " + method + " " + desc + " in " + superClass, t);
        }
    }

    /**
     * Depth-first search: it checks this type's non-static, non-abstract methods (except on the
     * starting class), then each interface recursively, then the parent. For class C extends B,
     * where B declares the method concretely, the call on C skips C's own methods and C's
     * interfaces, then recurses into B and returns "T" plus B's name.
     */
    public static String getMethodOverrideLocation_0(String startName, ClassAccessor superClass, String method, Type desc) {
        if (superClass == null)
            return null;
        // The starting class's own declaration is the method being guarded, so it must not count
        // as its own super.
        if (!superClass.getName().equals(startName)) {
            for (ClassAccessor.Member m : superClass.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && !Modifier.isAbstract(m.getModifiers())
                        && m.getName().equals(method) && m.getDescriptor().equals(desc))
                    return (superClass.isInterface() ? "I" : "T") + superClass.getName();
            }
        }
        for (ClassAccessor i : superClass.getInterfaces()) {
            String loc = getMethodOverrideLocation_0(startName, i, method, desc);
            // The tag names the interface listed on the class being searched, even when the body
            // was found in one of its superinterfaces. Past the starting class it names that
            // parent class instead, as INVOKESPECIAL takes only direct superinterfaces.
            if (loc != null)
                return superClass.getName().equals(startName) ? "I" + i.getName() : "T" + superClass.getName();
        }
        // A null parent ends the recursion at the check on entry.
        return getMethodOverrideLocation_0(startName, superClass.getParent(), method, desc);
    }
}
