/*
 * Rewrites classes at load time so that each method carrying the Environment annotation checks the
 * current logic side before its own body runs. For every annotated method, a guard is inserted at
 * the start that calls isValidSide with the annotated side. If the check passes, execution jumps
 * into the original body. If it fails, an instance method delegates to the nearest superclass that
 * declares a non-static method with the same name and descriptor. Static methods, and those with
 * no such match, call throwSideError and then return a typed default to satisfy the verifier.
 * Classes with no annotated method come back as their original bytes.
 */
package team.luxinfine.mcsplitter.minecraft;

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
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

import team.luxinfine.mcsplitter.api.Invoke;
import team.luxinfine.mcsplitter.api.TargetSide;
import team.luxinfine.mcsplitter.libs.ASMClassWriter;
import team.luxinfine.mcsplitter.libs.ClassAccessor;

@SuppressWarnings("unused")
public class EnvironmentTransformer implements IClassTransformer {

	@Override
	public byte[] transform(String name, String transformedName, byte[] basicClass) {
		if(basicClass == null) {
			return null;
		}
		ClassNode classNode = new ClassNode();
		ClassReader classReader = new ClassReader(basicClass);
		// Frames are skipped on read because the inserted branch invalidates them anyway; the
		// writer recomputes them with COMPUTE_FRAMES.
		classReader.accept(classNode, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
		ClassAccessor accessor = ClassAccessor.of(classNode);
		boolean modified = false;
		for(MethodNode method : classNode.methods) {
			TargetSide side = EnvironmentTransformer.getSide(method);
			if(side == null) {
				continue;
			}
			// The search starts at the parent so the method being rewritten can never match
			// itself; static methods never delegate.
			String location = Modifier.isStatic(method.access) ? null : getMethodOverrideLocation(accessor.getParent(), method.name, Type.getMethodType(method.desc));
			int returnCode = getReturnOpcode(Type.getReturnType(method.desc).getDescriptor());
			LabelNode endLabel = new LabelNode();
			InsnList list = new InsnList();
			// Pushes 1 for SERVER and 0 otherwise. On a client, a SERVER method pushes 1, isServer
			// is false, isValidSide returns false, the IFNE below is not taken, and the fallback
			// runs.
			list.add(new InsnNode(side == TargetSide.SERVER ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
			list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, this.getClass().getName().replace('.', '/'), "isValidSide", "(Z)Z", false));
			// endLabel is appended after the guard, so a true result lands on the first original
			// instruction.
			list.add(new JumpInsnNode(Opcodes.IFNE, endLabel));
			if(location == null) {
				list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, this.getClass().getName().replace('.', '/'), "throwSideError", "()V", false));
				// throwSideError always throws, but the verifier still needs a value of the return
				// type on the stack; byte, short, int, char and boolean all take ICONST_0.
				if(returnCode == Opcodes.ARETURN) {
					list.add(new InsnNode(Opcodes.ACONST_NULL));
				} else if(returnCode == Opcodes.DRETURN) {
					list.add(new InsnNode(Opcodes.DCONST_0));
				} else if(returnCode == Opcodes.FRETURN) {
					list.add(new InsnNode(Opcodes.FCONST_0));
				} else if(returnCode == Opcodes.LRETURN) {
					list.add(new InsnNode(Opcodes.LCONST_0));
				} else if(returnCode != Opcodes.RETURN) {
					list.add(new InsnNode(Opcodes.ICONST_0));
				}
			} else {
				// Slot 0 is this. Long and double arguments take two slots, so for (JI) the long
				// loads from 1 and the int from 3.
				int pos = 0;
				list.add(new VarInsnNode(Opcodes.ALOAD, pos++));
				for(Type argType : Type.getArgumentTypes(method.desc)) {
					list.add(new VarInsnNode(getLoadOpcode(argType.getDescriptor()), pos));
					pos += argType.getSize();
				}
				// INVOKESPECIAL binds non-virtually to the superclass body, so the rewritten
				// override is not re-entered.
				list.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, location, method.name, method.desc, false));
			}
			list.add(new InsnNode(returnCode));
			list.add(endLabel);
			// insert prepends, placing the guard ahead of every existing instruction.
			method.instructions.insert(list);
			modified = true;
		}
		if(!modified) {
			return basicClass;
		}
		ASMClassWriter writer = new ASMClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	@SuppressWarnings("all")// Do not inline
	public static boolean isValidSide(boolean serverFunction) {
		return !serverFunction || Invoke.isServer();
	}
	
	@SuppressWarnings("all")// Do not inline
	public static void throwSideError() {
		throw new IllegalStateException("Invoked at invalid side! Current logic side: " + (Invoke.isServer() ? "SERVER" : "CLIENT"));
	}
	
	/**
	 * Sub-int primitives share ILOAD; any other descriptor, object or array, falls to ALOAD.
	 */
	public static int getLoadOpcode(String descriptor) {
		switch(descriptor) {
			case "B":
			case "S":
			case "I":
			case "C":
			case "Z": return Opcodes.ILOAD;
			case "J": return Opcodes.LLOAD;
			case "F": return Opcodes.FLOAD;
			case "D": return Opcodes.DLOAD;
			default: return Opcodes.ALOAD;
		}
	}
	
	/**
	 * Picks the return instruction used both for the fallback and for passing back a delegated
	 * result.
	 */
	public static int getReturnOpcode(String descriptor) {
		switch(descriptor) {
			case "B":
			case "S":
			case "I":
			case "C":
			case "Z": return Opcodes.IRETURN;
			case "J": return Opcodes.LRETURN;
			case "F": return Opcodes.FRETURN;
			case "D": return Opcodes.DRETURN;
			case "V": return Opcodes.RETURN;
			default: return Opcodes.ARETURN;
		}
	}
	
	private static TargetSide getSide(MethodNode method) {
		if(method.invisibleAnnotations != null) {
			for(AnnotationNode annotation : method.invisibleAnnotations) {
				// ASM stores annotation values as alternating name, value entries, and an enum
				// value as a two-element array whose second element is the constant name. The
				// first Environment annotation decides the result; a malformed one prints an error
				// and yields null.
				if(annotation.desc.equals("Lteam/luxinfine/mcsplitter/api/Environment;")) {
					for(int i = 0; i < annotation.values.size(); i++) {
						if("value".equals(annotation.values.get(i)) && i + 1 < annotation.values.size()) {
							Object value = annotation.values.get(i + 1);
							if(value instanceof String[] && ((String[])value).length == 2) {
								try {
									return TargetSide.valueOf(((String[])value)[1]);
								} catch(Throwable error) {
									System.err.println("[JarSplitterAPI] Invalid Environment value: " + ((String[])value)[1]);
									error.printStackTrace();
									return null;
								}
							}
						}
					}
					System.err.println("[JarSplitterAPI] Invalid Environment descriptor: " + annotation.values);
					return null;
				}
			}
		}
		return null;
	}
	
	public static String getMethodOverrideLocation(ClassAccessor superClass, String method, Type desc) {
		try {
			return getMethodOverrideLocation_0(superClass, method, desc);
		} catch(Throwable error) {
			// Any lookup failure aborts the transform with an Error naming the method, descriptor
			// and class.
			throw new Error("[JarSplitterAPI] Cant check super method " + method + " " + desc + " in " + superClass, error);			
		}
	}
	
	/**
	 * Recurses up the parent chain and returns the name of the first class that has a matching
	 * non-static method, or null when the chain runs out.
	 */
	public static String getMethodOverrideLocation_0(ClassAccessor superClass, String method, Type desc) {
		if(superClass == null) {
			return null;
		}
		for(ClassAccessor.Member member : superClass.getMethods()) {
			if(!Modifier.isStatic(member.getModifiers()) && member.getName().equals(method) && member.getDescriptor().equals(desc)) {
				return superClass.getName();
			}
		}
		return getMethodOverrideLocation(superClass.getParent(), method, desc);
	}
	
}
