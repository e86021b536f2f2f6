/*
 * Returns one randInt and one randLong value, each bounded 10 to 20; TransformersTest expects the
 * same array on every call.
 */
package testmods;

import java.util.function.Supplier;

import team.luxinfine.mcsplitter.api.CompileRandom;

public class RandomMod implements Supplier<Object> {
    @Override
    public Object get() {
        return new long[]{CompileRandom.randInt(10, 20), CompileRandom.randLong(10L, 20L)};
    }
}
