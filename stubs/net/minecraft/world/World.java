// Stand-in for Minecraft's World: only whether it is a client's (remote) copy.
package net.minecraft.world;

public class World {
    public final boolean isRemote;

    public World(boolean isRemote) {
        this.isRemote = isRemote;
    }
}
