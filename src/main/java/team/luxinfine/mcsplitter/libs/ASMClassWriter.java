package team.luxinfine.mcsplitter.libs;

import org.objectweb.asm.ClassWriter;

/**
 * Computes frames from ClassAccessor, so writing a class from a transformer loads no class. ASM's
 * default would load both types with Class.forName.
 */
public class ASMClassWriter extends ClassWriter {

    public ASMClassWriter(int flags) {
        super(flags);
    }

    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        ClassAccessor first = ClassAccessor.getClassInfo(type1);
        ClassAccessor second = ClassAccessor.getClassInfo(type2);
        if (first == null || second == null)
            return "java/lang/Object";
        if (first.isInstanceOf(type2))
            return type2;
        if (second.isInstanceOf(type1))
            return type1;
        if (first.isInterface() || second.isInterface())
            return "java/lang/Object";
        for (ClassAccessor parent = first.getParent(); parent != null; parent = parent.getParent())
            if (second.isInstanceOf(parent.getName()))
                return parent.getName();
        return "java/lang/Object";
    }
}
