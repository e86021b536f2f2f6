/*
 * Checks ClassAccessor's view of the type hierarchy and ASMClassWriter.getCommonSuperClass.
 * ArrayList is read once by internal name and once from its loaded Class, and both readings must
 * give the same answers.
 */
package team.luxinfine.mcsplitter.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import team.luxinfine.mcsplitter.minecraft.transformers.TransformersTest;

public class ClassAccessorTest {

    /**
     * Sets up the launch class loader the same way TransformersTest does, before any lookup runs.
     */
    @BeforeClass
    public static void boot() throws Exception {
        TransformersTest.boot();
    }

    @Test
    public void readsHierarchyOfUnloadedAndLoadedClasses() {
        for (ClassAccessor list : Arrays.asList(ClassAccessor.getClassInfo("java/util/ArrayList"), ClassAccessor.of(ArrayList.class))) {
            assertEquals("java/util/ArrayList", list.getName());
            // Dotted names are accepted as well as internal slash names.
            assertTrue(list.isInstanceOf("java.util.AbstractCollection"));
            // List -> Collection -> Iterable
            assertTrue(list.isInstanceOf("java/lang/Iterable"));
            // With false, only the class chain is searched, so Iterable, reached only through
            // interfaces, is not found.
            assertFalse(list.isInstanceOf("java/lang/Iterable", false));
            assertFalse(list.isInstanceOf("java/util/Map"));
            assertEquals(new HashSet<>(Arrays.asList("java/util/AbstractList", "java/util/AbstractCollection", "java/lang/Object")),
                    list.getSuperClasses(false));
            // With true the interfaces are added; containsAll allows further entries.
            assertTrue(list.getSuperClasses(true).containsAll(Arrays.asList("java/util/AbstractList", "java/lang/Object",
                    "java/util/List", "java/util/Collection", "java/lang/Iterable", "java/util/RandomAccess")));
        }
    }

    @Test
    public void commonSuperClassOfEachKindOfPair() {
        ASMClassWriter writer = new ASMClassWriter(0);
        // Neither type extends the other, so ArrayList's parents are walked, and AbstractList is
        // the first one that LinkedList also extends.
        assertEquals("java/util/AbstractList", writer.getCommonSuperClass("java/util/ArrayList", "java/util/LinkedList"));
        assertEquals("testmods/FramesMod$Shape", writer.getCommonSuperClass("testmods/FramesMod$Square", "testmods/FramesMod$Circle"));
        // When one type is an instance of the other, that type is returned in either argument
        // order.
        assertEquals("java/util/List", writer.getCommonSuperClass("java/util/ArrayList", "java/util/List"));
        assertEquals("java/util/List", writer.getCommonSuperClass("java/util/List", "java/util/ArrayList"));
        // An interface paired with an unrelated class gives Object.
        assertEquals("java/lang/Object", writer.getCommonSuperClass("java/lang/Runnable", "java/util/ArrayList"));
        // An unknown type has no accessor, so the answer falls back to Object.
        assertEquals("java/lang/Object", writer.getCommonSuperClass("java/util/ArrayList", "no/such/Type"));
    }
}
