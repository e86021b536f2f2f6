/*
 * Patches ObjRender.readFrom(InputStream) so that it first wraps its stream in a
 * BufferedInputStream and offers it to HookFactory.injectObjRenderFormat. A non-null result is
 * returned at once, while null lets the original body run on the buffered stream. Only the first
 * method matching that name and descriptor is changed.
 */
package team.luxinfine.mcsplitter.minecraft.transformers;

import static org.objectweb.asm.Opcodes.*;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

import team.luxinfine.mcsplitter.libs.ASMClassWriter;

/**
 * Hooks ObjRender.readFrom to inject format support:
 * LF Models
 */
public class LFModelFromOBJLoader implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Only ObjRender is rewritten, where it exists; all other classes pass through unchanged.
        if (basicClass == null || !transformedName.equals("ml.luxinfine.helper.render.ObjRender"))
            return basicClass;

        ClassNode classNode = new ClassNode();
        ClassReader classReader = new ClassReader(basicClass);
        classReader.accept(classNode, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);

        for (MethodNode method : classNode.methods) {
            if (method.name.equals("readFrom") && method.desc.equals("(Ljava/io/InputStream;)Lml/luxinfine/helper/render/ObjRender;")) {
                InsnList list = new InsnList();
                LabelNode l = new LabelNode();
                // the stream is buffered first, so the hook can give it back to the original code unread
                list.add(new TypeInsnNode(NEW, "java/io/BufferedInputStream"));
                list.add(new InsnNode(DUP));
                list.add(new VarInsnNode(ALOAD, 0));
                list.add(new MethodInsnNode(INVOKESPECIAL, "java/io/BufferedInputStream", "<init>", "(Ljava/io/InputStream;)V", false));
                // Local 0 is overwritten with the wrapper, so the original body reads through the
                // same buffer that the hook marks and resets.
                list.add(new VarInsnNode(ASTORE, 0));
                // return the hook's result unless it is null, otherwise continue with the original code
                list.add(new VarInsnNode(ALOAD, 0));
                list.add(new MethodInsnNode(INVOKESTATIC, "team/luxinfine/mcsplitter/minecraft/transformers/HookFactory", "injectObjRenderFormat", "(Ljava/io/InputStream;)Lml/luxinfine/helper/render/ObjRender;", false));
                // DUP keeps one copy for the return while IFNULL consumes the other.
                list.add(new InsnNode(DUP));
                list.add(new JumpInsnNode(IFNULL, l));
                list.add(new InsnNode(ARETURN));
                list.add(l);
                // On the null path the leftover copy is popped, so the stack is empty when the
                // original first instruction runs.
                list.add(new InsnNode(POP));
                method.instructions.insert(list);
                break;
            }
        }

        // The class is written out again even when no readFrom matched, and frames are recomputed
        // because the inserted branch needs one at the label.
        ASMClassWriter writer = new ASMClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        classNode.accept(writer);
        return writer.toByteArray();
    }
}
