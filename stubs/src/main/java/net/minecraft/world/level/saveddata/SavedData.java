/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.saveddata.SavedData, only the members this mod and the stand-ins call. */
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    /** The data version Minecraft 1.20.1 stamps on saved files. */
    static final int DATA_VERSION = 3465;

    private boolean dirty;

    /** save(tag): writes this data into the given tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() {
        m_77760_(true);
    }

    /** setDirty(flag) */
    public void m_77760_(boolean dirty) {
        this.dirty = dirty;
    }

    /** isDirty */
    public boolean m_77764_() {
        return dirty;
    }

    /** save(file): when dirty, writes {data: …, DataVersion: …} as compressed NBT and clears the flag. */
    public void m_77757_(File file) {
        if (!m_77764_()) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", DATA_VERSION);
        try {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            // Failures go to standard error here, where Minecraft writes them to its logger.
            System.err.println("Could not save data " + this + ": " + e);
        }
        m_77760_(false);
    }
}
