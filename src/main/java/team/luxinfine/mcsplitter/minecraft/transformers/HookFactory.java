package team.luxinfine.mcsplitter.minecraft.transformers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;

import ml.luxinfine.helper.render.ObjGroupObject;
import ml.luxinfine.helper.render.ObjRender;

import net.minecraftforge.client.model.obj.Face;

import team.luxinfine.mcsplitter.minecraft.render.Obj2VBOParser;
import team.luxinfine.mcsplitter.minecraft.render.ObjGroupObjectBridge;

public class HookFactory {
    /**
     * Returns null on any failure so the hooked readFrom falls back to its own parsing, with the
     * stream reset to where it began. Groups are ordered alphabetically by name, not in file order.
     */
    public static ObjRender injectObjRenderFormat(InputStream stream) {
        try {
            stream.mark(Integer.MAX_VALUE);
            ArrayList<ObjGroupObjectBridge> objects = new Obj2VBOParser(stream).groupObjects;
            objects.sort(Comparator.comparing(o -> o.name));
            ObjGroupObject[] obj = new ObjGroupObject[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                obj[i] = new ObjGroupObject(objects.get(i).faces.toArray(new Face[0]));
            }
            return new ObjRender(obj);
        } catch (Throwable ignored) {
            try {
                stream.reset();
            } catch (IOException e) {
                // the stream was not one that can mark; the hooked readFrom always hands one in
            }
        }
        return null;
    }
}
