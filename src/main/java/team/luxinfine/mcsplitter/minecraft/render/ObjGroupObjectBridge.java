/*
 * A named group of OBJ faces: the name is fixed at construction, and the face list starts empty
 * for a parser to fill.
 */
package team.luxinfine.mcsplitter.minecraft.render;

import java.util.ArrayList;

import net.minecraftforge.client.model.obj.Face;

public class ObjGroupObjectBridge {
    public final String name;
    public ArrayList<Face> faces = new ArrayList<>();

    public ObjGroupObjectBridge(String name) {
        this.name = name;
    }
}
