/*
 * Test mod whose server-marked methods are expected to return their own values only on the server;
 * call() gathers all seven results in a fixed order for TransformersTest to compare. Off the
 * server, the test expects the bodies inherited from SidedParent and SidedDefault, and 0, false or
 * null where nothing is inherited.
 */
package testmods;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import team.luxinfine.mcsplitter.api.Environment;
import team.luxinfine.mcsplitter.api.TargetSide;

public class SidedMod extends SidedParent implements SidedDefault, Callable<List<Object>> {
    @Override
    @Environment(TargetSide.SERVER)
    public int value() {
        return 2;
    }

    @Override
    @Environment(TargetSide.SERVER)
    public String name() {
        return "own";
    }

    @Override
    @Environment(TargetSide.SERVER)
    public String title() {
        return "own title";
    }

    @Environment(TargetSide.SERVER)
    public long secret() {
        return 42L;
    }

    @Environment(TargetSide.SERVER)
    public boolean flag() {
        return true;
    }

    @Environment(TargetSide.SERVER)
    public Object object() {
        return "object";
    }

    /**
     * Marked for the client, yet TransformersTest expects 7 on every thread it tries.
     */
    @Environment(TargetSide.CLIENT)
    public int client() {
        return 7;
    }

    @Override
    public List<Object> call() {
        return Arrays.asList(value(), name(), title(), secret(), flag(), object(), client());
    }
}
