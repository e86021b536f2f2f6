// Stand-in for the helper mod's model group: it keeps its faces.
package ml.luxinfine.helper.render;

import net.minecraftforge.client.model.obj.Face;

public class ObjGroupObject {
    public final Face[] faces;

    public ObjGroupObject(Face[] faces) {
        this.faces = faces;
    }
}
