/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.storage.LevelResource, only the members this mod and the console host call. */
package net.minecraft.world.level.storage;

public class LevelResource {
    /** ROOT: the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId: the path under the world folder */
    public String m_78187_() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
