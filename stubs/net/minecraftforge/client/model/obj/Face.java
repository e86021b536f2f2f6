// Stand-in for Minecraft Forge's OBJ model face.
package net.minecraftforge.client.model.obj;

public class Face {
    public Vertex[] vertices;
    public Vertex[] vertexNormals;
    public Vertex faceNormal;
    public TextureCoordinate[] textureCoordinates;

    /**
     * The unit normal of the plane through the first three vertices, in their winding order.
     */
    public Vertex calculateFaceNormal() {
        float ax = vertices[1].x - vertices[0].x, ay = vertices[1].y - vertices[0].y, az = vertices[1].z - vertices[0].z;
        float bx = vertices[2].x - vertices[0].x, by = vertices[2].y - vertices[0].y, bz = vertices[2].z - vertices[0].z;
        float x = ay * bz - az * by, y = az * bx - ax * bz, z = ax * by - ay * bx;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length == 0 ? new Vertex(0, 0, 0) : new Vertex(x / length, y / length, z / length);
    }
}
