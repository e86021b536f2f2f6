// Stand-in for Minecraft Forge's OBJ model texture coordinate.
package net.minecraftforge.client.model.obj;

public class TextureCoordinate {
    public float u, v;

    public TextureCoordinate(float u, float v) {
        this.u = u;
        this.v = v;
    }
}
