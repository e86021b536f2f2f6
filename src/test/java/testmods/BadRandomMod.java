/*
 * Passes a parameter as randInt's lower bound, which TransformersTest expects transformation to
 * reject.
 */
package testmods;

import team.luxinfine.mcsplitter.api.CompileRandom;

public class BadRandomMod {
    public static int roll(int min) {
        return CompileRandom.randInt(min, 20);
    }
}
