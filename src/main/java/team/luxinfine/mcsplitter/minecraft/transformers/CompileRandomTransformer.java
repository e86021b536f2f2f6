/*
 * Rewrites loaded classes so that calls to CompileRandom methods become constants chosen when the
 * class is transformed. For each method it scans the instructions; on a call owned by
 * CompileRandom, popArgs reads the constant arguments pushed just before the call and removes
 * them, and the call itself is replaced by a single constant load. Classes without such calls are
 * returned as given; otherwise the tree is written out again with frames and max stack recomputed.
 * An argument that is not a literal constant makes readNumber throw, which aborts the transform.
 */
package team.luxinfine.mcsplitter.minecraft.transformers;

import static org.objectweb.asm.Opcodes.*;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import team.luxinfine.mcsplitter.libs.ASMClassWriter;

public class CompileRandomTransformer implements IClassTransformer {
    /**
     * One generator shared by every transform, so each replaced call site gets its own draw, and a
     * class transformed again gets new constants.
     */
    private static final Random rnd = new Random();

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null)
            return null;
        ClassNode classNode = new ClassNode();
        ClassReader classReader = new ClassReader(basicClass);
        // Frames can be skipped on read because the writer below recomputes them.
        classReader.accept(classNode, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);

        boolean modified = false;
        for (MethodNode method : classNode.methods) {
            ListIterator<AbstractInsnNode> it = method.instructions.iterator();
            while (it.hasNext()) {
                AbstractInsnNode i = it.next();
                if (i instanceof MethodInsnNode) {
                    MethodInsnNode invoke = (MethodInsnNode) i;
                    if (invoke.owner.equals("team/luxinfine/mcsplitter/api/CompileRandom")) {
                        switch (invoke.name) {
                            case "randBool": {
                                // randBool has no arguments, so only the call is replaced, by an
                                // int 0 or 1.
                                it.set(new InsnNode(rnd.nextBoolean() ? ICONST_0 : ICONST_1));
                                modified = true;
                                break;
                            }
                            case "randInt": {
                                // Arguments come back in parameter order: randInt(3, 10), compiled
                                // as ICONST_3, BIPUSH 10, call, gives {3, 10}, and both pushes are
                                // removed.
                                Object[] args = popArgs(method.instructions, invoke, int.class, int.class);
                                // Int arguments widen to the long overload of rand, and the result
                                // is narrowed back to int.
                                it.set(new LdcInsnNode((int) rand((int) args[0], (int) args[1])));
                                modified = true;
                                break;
                            }
                            case "randLong": {
                                Object[] args = popArgs(method.instructions, invoke, long.class, long.class);
                                it.set(new LdcInsnNode(rand((long) args[0], (long) args[1])));
                                modified = true;
                                break;
                            }
                            case "randFloat": {
                                Object[] args = popArgs(method.instructions, invoke, float.class, float.class);
                                // Float arguments widen to the double overload, and the result is
                                // cast back to float.
                                it.set(new LdcInsnNode((float) rand((float) args[0], (float) args[1])));
                                modified = true;
                                break;
                            }
                            case "randDouble": {
                                Object[] args = popArgs(method.instructions, invoke, double.class, double.class);
                                it.set(new LdcInsnNode(rand((double) args[0], (double) args[1])));
                                modified = true;
                                break;
                            }
                            default:
                                // Any other CompileRandom method name fails the whole class
                                // transform.
                                throw new IllegalStateException("Invalid method: " + invoke.name + invoke.desc);
                        }
                    }
                }
            }
        }

        // Untouched classes keep their original bytes and skip the rewrite.
        if (!modified) return basicClass;
        // Frames must be recomputed both because they were skipped on read and because the
        // instruction lists changed.
        ASMClassWriter writer = new ASMClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        classNode.accept(writer);
        return writer.toByteArray();
    }

    private static double rand(double min, double max) {
        // With min 1.0, max 3.0 and a draw of 0.25, this gives 0.25 * 2 + 1 = 1.5.
        return rnd.nextDouble() * (max - min) + min;
    }

    private static long rand(long min, long max) {
        // The arithmetic is done in double and then cast, which truncates toward zero: min 3, max
        // 10 and a draw of 0.5 give 6.5, then 6.
        return (long) (rnd.nextDouble() * (max - min) + min);
    }

    /**
     * Walks backward from the call, skipping labels and line markers, and fills result from the
     * last argument to the first so it lines up with argTypes. Each argument must be pushed by
     * exactly one instruction directly before the call. Removal is deferred until every read is
     * done, so the backward walk still follows intact links.
     */
    private static Object[] popArgs(InsnList list, AbstractInsnNode offset, Class<?>... argTypes) {
        LinkedList<AbstractInsnNode> toRemove = new LinkedList<>();
        Object[] result = new Object[argTypes.length];
        for (int i = argTypes.length - 1; i >= 0; i--) {
            Class<?> type = argTypes[i];
            offset = prev(offset);
            result[i] = readType(offset, type);
            toRemove.add(offset);
        }
        toRemove.forEach(list::remove);
        return result;
    }

    /**
     * Converts the constant instruction to the requested Java type. A boolean must be exactly 0 or
     * 1, and String or Type need an LDC of that kind. Any other type throws.
     */
    private static Object readType(AbstractInsnNode insn, Class<?> type) {
        if (type == byte.class) return readNumber(insn).byteValue();
        if (type == short.class) return readNumber(insn).shortValue();
        if (type == int.class) return readNumber(insn).intValue();
        if (type == long.class) return readNumber(insn).longValue();
        if (type == boolean.class) {
            int v = readNumber(insn).intValue();
            if (v == 0) return false;
            if (v == 1) return true;
            throw new IllegalArgumentException("Invalid boolean value: " + v);
        }
        if (type == char.class) return (char) readNumber(insn).intValue();
        if (type == float.class) return readNumber(insn).floatValue();
        if (type == double.class) return readNumber(insn).doubleValue();
        if (type == String.class) {
            if (!(insn instanceof LdcInsnNode) || !(((LdcInsnNode) insn).cst instanceof String))
                throw new IllegalArgumentException("Not a string: " + insn.getClass().getName());
            return ((LdcInsnNode) insn).cst;
        }
        if (type == Type.class) {
            if (!(insn instanceof LdcInsnNode) || !(((LdcInsnNode) insn).cst instanceof Type))
                throw new IllegalArgumentException("Not a Type(class): " + insn.getClass().getName());
            return ((LdcInsnNode) insn).cst;
        }
        throw new UnsupportedOperationException("Type '" + type.getName() + "' is unsupported");
    }

    /**
     * Accepts BIPUSH and SIPUSH operands, LDC numbers and chars (a char becomes its int code), and
     * the fixed ICONST, LCONST, FCONST and DCONST opcodes. Anything else throws.
     */
    private static Number readNumber(AbstractInsnNode insn) {
        // BIPUSH and SIPUSH are both IntInsnNode, so the cast at the end holds.
        if (insn.getOpcode() != SIPUSH && insn.getOpcode() != BIPUSH) {
            if (insn instanceof LdcInsnNode) {
                if (((LdcInsnNode) insn).cst instanceof Number)
                    return (Number) ((LdcInsnNode) insn).cst;
                else if (((LdcInsnNode) insn).cst instanceof Character)
                    return (int) (char) ((LdcInsnNode) insn).cst;
            } else {
                switch (insn.getOpcode()) {
                    case ICONST_M1:
                        return -1;
                    case ICONST_0:
                        return 0;
                    case ICONST_1:
                        return 1;
                    case ICONST_2:
                        return 2;
                    case ICONST_3:
                        return 3;
                    case ICONST_4:
                        return 4;
                    case ICONST_5:
                        return 5;
                    case LCONST_0:
                        return 0L;
                    case LCONST_1:
                        return 1L;
                    case FCONST_0:
                        return 0F;
                    case FCONST_1:
                        return 1F;
                    case FCONST_2:
                        return 2F;
                    case DCONST_0:
                        return 0D;
                    case DCONST_1:
                        return 1D;
                }
            }
            throw new IllegalArgumentException("Not a number: " + insn.getClass().getName());
        }
        return ((IntInsnNode) insn).operand;
    }

    /**
     * Returns the nearest earlier instruction that is neither a label nor a line-number node,
     * recursing past those, or null at the start of the list. Frame nodes are not skipped, but
     * lists read with SKIP_FRAMES contain none.
     */
    public static AbstractInsnNode prev(AbstractInsnNode node) {
        if (node == null)
            return null;
        AbstractInsnNode prev = node.getPrevious();
        if (prev == null)
            return null;
        return prev.getType() != AbstractInsnNode.LINE && prev.getType() != AbstractInsnNode.LABEL ? prev : prev(prev);
    }
}
