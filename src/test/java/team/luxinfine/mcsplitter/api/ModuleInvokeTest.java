/*
 * Checks that for module "mod", ModuleInvoke.invoke returns the first supplier's value through its
 * int, Object and boolean overloads, and that run lets a checked IOException out as the same
 * object.
 */
package team.luxinfine.mcsplitter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ModuleInvokeTest {

    @Test
    public void returnsTheResultAndRethrowsUnwrapped() {
        assertEquals(5, ModuleInvoke.invoke("mod", (Functions.IntSupplier) () -> 5, () -> 0));
        assertEquals("found", ModuleInvoke.invoke("mod", (Functions.ObjectSupplier<String>) () -> "found", () -> "missing"));
        assertTrue(ModuleInvoke.invoke("mod", (Functions.BooleanSupplier) () -> true, () -> false));

        IOException checked = new IOException("checked");
        try {
            ModuleInvoke.run("mod", () -> {
                throw checked;
            }, () -> {});
        } catch (Throwable thrown) {
            assertSame(checked, thrown);
            return;
        }
        // Reached only if run returned normally, that is, if the exception from the lambda was
        // lost.
        fail("the checked exception was swallowed");
    }
}
