/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.config.ConfigTracker, opens, corrects, reloads and closes the TOML files
 * (night-config) and posts ModConfigEvent on the owning mod's bus. Forge reloads on a file watcher; here the host calls reloadConfigs. */
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    public void trackConfig(ModConfig config) {
        // A second config with the same file name is simply added to the list here, whereas Forge
        // rejects such a file name conflict by throwing an exception.
        configs.add(config);
    }

    public List<ModConfig> configs(ModConfig.Type type) {
        List<ModConfig> out = new ArrayList<>();
        for (ModConfig c : configs) if (c.getType() == type) out.add(c);
        return out;
    }

    /** Host: opens every config of this type under the folder; missing or invalid entries are set to defaults and written back. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configs(type)) {
            CommentedFileConfig data = open(config, configBasePath);
            config.setConfigData(data);
            config.getContainer().getEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** Host: reads the loaded files of this type again (after an edit on disk), corrects them and posts Reloading. */
    public void reloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs(type)) {
            CommentedFileConfig data = config.getConfigData();
            if (data == null) continue;
            data.load();
            if (config.getSpec().correct(data) > 0) data.save();
            config.setConfigData(data);
            config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Host: posts Unloading and closes the files of this type (SERVER when the server stops). */
    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs(type)) {
            CommentedFileConfig data = config.getConfigData();
            if (data == null) continue;
            config.getContainer().getEventBus().post(new ModConfigEvent.Unloading(config));
            data.save();
            data.close();
            config.setConfigData(null);
        }
    }

    private static CommentedFileConfig open(ModConfig config, Path dir) {
        Path file = dir.resolve(config.getFileName());
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean existed = Files.exists(file);
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY)
                .writingMode(WritingMode.REPLACE)
                .build();
        data.load();
        if (config.getSpec().correct(data) > 0 || !existed) {
            data.save();
        }
        return data;
    }
}
