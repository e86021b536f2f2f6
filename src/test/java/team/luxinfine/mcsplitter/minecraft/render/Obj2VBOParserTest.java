/*
 * Feeds OBJ text to Obj2VBOParser and checks the groups, corner forms and normals it builds, and
 * that each kind of malformed line throws.
 */
package team.luxinfine.mcsplitter.minecraft.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import net.minecraftforge.client.model.obj.Face;
import net.minecraftforge.client.model.obj.Vertex;

public class Obj2VBOParserTest {
    /**
     * Four corners of a 2 by 2 square at z = 0, three texture coordinates and the normals +z and
     * -z; faces index them from 1.
     */
    private static final String VERTICES = "v 0 0 0\nv 2 0 0\nv 0 2 0\nv 2 2 0\nvt 0 0\nvt 1 0\nvt 0 1\nvn 0 0 1\nvn 0 0 -1\n";

    private static List<ObjGroupObjectBridge> parse(String obj) throws Exception {
        return new Obj2VBOParser(new ByteArrayInputStream(obj.getBytes(StandardCharsets.UTF_8))).groupObjects;
    }

    @Test
    public void readsGroupsAndEveryCornerForm() throws Exception {
        // The face before any o or g goes to "Default"; "o body" and "g lid" then open the second
        // and third groups.
        List<ObjGroupObjectBridge> groups = parse("# model\nmtllib m.mtl\n" + VERTICES + "\nf 1 2 3\no body\nusemtl skin\ns off\n"
                + "f 1/1 2/2 3/3\nf 1//2 2//2 3//2\ng lid\nf 1/1/1 2/2/1 4/3/1 3/3/1\n");
        assertEquals(3, groups.size());
        assertEquals("Default", groups.get(0).name);
        assertEquals("body", groups.get(1).name);
        assertEquals("lid", groups.get(2).name);

        Face plain = groups.get(0).faces.get(0);
        assertNull(plain.textureCoordinates);
        assertNull(plain.vertexNormals);
        // The corners (0,0,0), (2,0,0) and (0,2,0) are expected to give the normal +z.
        assertVertex(0, 0, 1, plain.faceNormal);

        List<Face> body = groups.get(1).faces;
        // Corner 2 of "1/1 2/2 3/3" uses vt 2 = (1, 0), so u is 1.
        assertEquals(1, body.get(0).textureCoordinates[1].u, 0);
        assertNull(body.get(0).vertexNormals);
        assertNull(body.get(1).textureCoordinates);
        // "//2" selects vn 2 = (0, 0, -1) with no texture index.
        assertVertex(0, 0, -1, body.get(1).vertexNormals[2]);

        Face quad = groups.get(2).faces.get(0);
        // Corner 3 of the quad is vertex 4 = (2, 2, 0).
        assertVertex(2, 2, 0, quad.vertices[2]);
        // Corner 4 uses vt 3 = (0, 1), so v is 1.
        assertEquals(1, quad.textureCoordinates[3].v, 0);
        assertVertex(0, 0, 1, quad.vertexNormals[3]);
    }

    @Test
    public void malformedModelsThrow() {
        // In order: a word where a number belongs, vertex 5 of 4, index 0 (list index -1), vt 4 of
        // 3, vn 3 of 2, and a face of two corners.
        for (String bad : new String[]{"v 0 zero 0\n", "f 1 2 5\n", "f 0 1 2\n", "f 1/4 2/1 3/1\n", "f 1//3 2//1 3//1\n", "f 1 2\n"}) {
            try {
                parse(VERTICES + bad);
                fail("accepted " + bad);
            } catch (Exception expected) {
                // HookFactory then gives null and the helper's own loader runs
            }
        }
    }

    private static void assertVertex(float x, float y, float z, Vertex vertex) {
        assertEquals(x, vertex.x, 0);
        assertEquals(y, vertex.y, 0);
        assertEquals(z, vertex.z, 0);
    }
}
