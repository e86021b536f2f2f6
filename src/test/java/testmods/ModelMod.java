package testmods;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import ml.luxinfine.helper.render.ObjGroupObject;
import ml.luxinfine.helper.render.ObjRender;

import net.minecraftforge.client.model.obj.Face;
import net.minecraftforge.client.model.obj.Vertex;

/**
 * Reads an OBJ text through ObjRender.readFrom, from a stream that cannot mark as a file's cannot,
 * and lists each group's vertices, one group a bracket; an IOException gives its message.
 */
public class ModelMod implements Function<String, String> {
    @Override
    public String apply(String obj) {
        try {
            StringBuilder out = new StringBuilder();
            for (ObjGroupObject group : ObjRender.readFrom(new PushbackInputStream(new ByteArrayInputStream(obj.getBytes(StandardCharsets.UTF_8)))).groups) {
                out.append('[');
                for (Face face : group.faces)
                    for (Vertex vertex : face.vertices)
                        out.append(' ').append(vertex.x).append(',').append(vertex.y).append(',').append(vertex.z);
                out.append(" ]");
            }
            return out.toString();
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
