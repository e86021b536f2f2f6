package team.luxinfine.mcsplitter.minecraft.render;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.model.obj.Face;
import net.minecraftforge.client.model.obj.TextureCoordinate;
import net.minecraftforge.client.model.obj.Vertex;

/**
 * Reads a Wavefront OBJ model into named groups of faces, in file order. A number that does not
 * parse or an index outside its list throws, so HookFactory falls back to the helper's loader.
 */
public class Obj2VBOParser {
    public ArrayList<ObjGroupObjectBridge> groupObjects = new ArrayList<>();
    private final List<Vertex> vertices = new ArrayList<>();
    private final List<TextureCoordinate> textureCoordinates = new ArrayList<>();
    private final List<Vertex> vertexNormals = new ArrayList<>();

    public Obj2VBOParser(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        ObjGroupObjectBridge group = null;
        for (String line; (line = reader.readLine()) != null; ) {
            String[] tokens = line.trim().split("\\s+");
            switch (tokens[0]) {
                case "v":
                    vertices.add(readVertex(tokens));
                    break;
                case "vt":
                    textureCoordinates.add(new TextureCoordinate(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2])));
                    break;
                case "vn":
                    vertexNormals.add(readVertex(tokens));
                    break;
                case "g":
                case "o":
                    group = new ObjGroupObjectBridge(tokens.length > 1 ? tokens[1] : "Default");
                    groupObjects.add(group);
                    break;
                case "f":
                    // faces before the first group go to one named "Default"
                    if (group == null) {
                        group = new ObjGroupObjectBridge("Default");
                        groupObjects.add(group);
                    }
                    group.faces.add(readFace(tokens));
                    break;
                default:
                    // blank lines, comments, mtllib, usemtl, s and other keywords
                    break;
            }
        }
    }

    private static Vertex readVertex(String[] tokens) {
        return new Vertex(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]));
    }

    /**
     * Each corner is v, v/vt, v//vn or v/vt/vn, with indices from 1. Fewer than three corners
     * leave no plane for the face normal, and throw there.
     */
    private Face readFace(String[] tokens) {
        int corners = tokens.length - 1;
        Face face = new Face();
        face.vertices = new Vertex[corners];
        for (int i = 0; i < corners; i++) {
            String[] indices = tokens[i + 1].split("/");
            face.vertices[i] = vertices.get(Integer.parseInt(indices[0]) - 1);
            if (indices.length > 1 && !indices[1].isEmpty()) {
                if (face.textureCoordinates == null)
                    face.textureCoordinates = new TextureCoordinate[corners];
                face.textureCoordinates[i] = textureCoordinates.get(Integer.parseInt(indices[1]) - 1);
            }
            if (indices.length > 2) {
                if (face.vertexNormals == null)
                    face.vertexNormals = new Vertex[corners];
                face.vertexNormals[i] = vertexNormals.get(Integer.parseInt(indices[2]) - 1);
            }
        }
        face.faceNormal = face.calculateFaceNormal();
        return face;
    }
}
