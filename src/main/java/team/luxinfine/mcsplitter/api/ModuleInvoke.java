/*
 * Each overload takes a module name and two suppliers of the same result type, calls only the
 * first supplier and returns what it yields. Primitive, generic and void forms share one pattern:
 * any Throwable the supplier raises, checked or not, goes to Invoke.unsafe.throwException instead
 * of being declared. The moduleName argument and the second supplier are not read by the code
 * here.
 */
package team.luxinfine.mcsplitter.api;

public class ModuleInvoke {

    public static boolean invoke(String moduleName, Functions.BooleanSupplier ifModuleExists, Functions.BooleanSupplier ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            // The false return that follows is reached only if throwException returns normally;
            // without it the method would have a path with no return value, which does not
            // compile.
            Invoke.unsafe.throwException(t);
            return false;
        }
    }

    public static byte invoke(String moduleName, Functions.ByteSupplier ifModuleExists, Functions.ByteSupplier ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
            return 0;
        }
    }

    public static short invoke(String moduleName, Functions.ShortSupplier ifModuleExists, Functions.ShortSupplier ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
            return 0;
        }
    }

    public static int invoke(String moduleName, Functions.IntSupplier ifModuleExists, Functions.IntSupplier ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
            return 0;
        }
    }

    public static long invoke(String moduleName, Functions.LongSupplier ifModuleExists, Functions.LongSupplier ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
            return 0;
        }
    }

    public static float invoke(String moduleName, Functions.FloatSupplier ifModuleExists, Functions.FloatSupplier ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
            return 0;
        }
    }

    public static double invoke(String moduleName, Functions.DoubleSupplier ifModuleExists, Functions.DoubleSupplier ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
            return 0;
        }
    }

    /**
     * Same pattern as the primitive overloads, with null as the value after throwException
     * returns, since a reference type has no zero.
     */
    public static <T> T invoke(String moduleName, Functions.ObjectSupplier<T> ifModuleExists, Functions.ObjectSupplier<T> ifModuleNotExists) {
        try {
            return ifModuleExists.provide();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
            return null;
        }
    }

    /**
     * The void form has nothing to return, so after throwException it simply ends.
     */
    public static void run(String moduleName, Functions.Runnable ifModuleExists, Functions.Runnable ifModuleNotExists) {
        try {
            ifModuleExists.run();
        } catch (Throwable t) {
            Invoke.unsafe.throwException(t);
        }
    }

}
