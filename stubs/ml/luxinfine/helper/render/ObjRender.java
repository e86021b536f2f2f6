// Stand-in for the helper mod's model, whose loader LFModelFromOBJLoader hooks.
package ml.luxinfine.helper.render;

import java.io.IOException;
import java.io.InputStream;

public class ObjRender {
    public final ObjGroupObject[] groups;

    public ObjRender(ObjGroupObject[] groups) {
        this.groups = groups;
    }

    /**
     * The helper's own loader, taken when the hook gives null. Its format is not known here, so it
     * only counts the bytes it is given.
     */
    public static ObjRender readFrom(InputStream stream) throws IOException {
        int size = 0;
        while (stream.read() >= 0)
            size++;
        throw new IOException("The helper mod's own model format is not available in this stand-in; " + size + " bytes given");
    }
}
