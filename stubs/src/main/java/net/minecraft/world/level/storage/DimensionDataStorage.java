/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.level.storage.DimensionDataStorage, only the members this mod, the stand-ins and the server call. Files are <data folder>/<id>.dat, compressed NBT. */
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    private File getDataFile(String id) {
        return new File(dataFolder, id + ".dat");
    }

    /** computeIfAbsent(load, create, id): the cached data, else the data read from its file, else a new one. */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String id) {
        T data = m_164858_(load, id);
        if (data != null) return data;
        T created = create.get();
        m_164855_(id, created);
        return created;
    }

    /** get(load, id): the cached data, else the data read from its file, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String id) {
        SavedData cached = cache.get(id);
        if (cached == null && !cache.containsKey(id)) {
            T read = readSavedData(load, id);
            cache.put(id, read);
            return read;
        }
        return (T) cached;
    }

    @Nullable
    private <T extends SavedData> T readSavedData(Function<CompoundTag, T> load, String id) {
        File file = getDataFile(id);
        if (!file.exists()) return null;
        try {
            // The stored DataVersion is not read here, unlike Minecraft, which runs older files
            // through its data fixers before loading them.
            CompoundTag root = NbtIo.m_128937_(file);
            return load.apply(root.m_128469_("data"));
        } catch (IOException e) {
            System.err.println("Error loading saved data: " + id + ": " + e);
            return null;
        }
    }

    /** set(id, data) */
    public void m_164855_(String id, SavedData data) {
        cache.put(id, data);
    }

    /** save: writes every dirty data to its file. */
    public void m_78151_() {
        cache.forEach((id, data) -> {
            if (data != null) data.m_77757_(getDataFile(id));
        });
    }
}
