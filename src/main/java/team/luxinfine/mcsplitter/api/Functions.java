/*
 * Zero-argument callbacks, one for each primitive return type plus Object and void, each declared
 * to throw Throwable. ModuleInvoke takes them, so a lambda body may throw checked exceptions,
 * which ModuleInvokeTest expects to come back unwrapped.
 */
package team.luxinfine.mcsplitter.api;

/**
 * Suppliers for ModuleInvoke. Each may throw any Throwable, so a mod passes lambdas.
 */
public interface Functions {

    interface BooleanSupplier {
        boolean provide() throws Throwable;
    }

    interface ByteSupplier {
        byte provide() throws Throwable;
    }

    interface ShortSupplier {
        short provide() throws Throwable;
    }

    interface IntSupplier {
        int provide() throws Throwable;
    }

    interface LongSupplier {
        long provide() throws Throwable;
    }

    interface FloatSupplier {
        float provide() throws Throwable;
    }

    interface DoubleSupplier {
        double provide() throws Throwable;
    }

    interface ObjectSupplier<T> {
        T provide() throws Throwable;
    }

    interface Runnable {
        void run() throws Throwable;
    }

}
