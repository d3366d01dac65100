/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.config.ModConfig, one registered config file of a mod. */
package net.minecraftforge.fml.config;

import java.util.Locale;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;

public class ModConfig {
    /** COMMON and CLIENT live in {@code <game>/config/}; SERVER in {@code <world>/serverconfig/} while a server runs. */
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final ModContainer container;
    @Nullable
    private CommentedFileConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        // Constructing a ModConfig does not track it in this stub, since registerConfig does that;
        // Forge's constructor calls trackConfig itself.
        this.container = container;
    }

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container) {
        this(type, spec, container, String.format(Locale.ROOT, "%s-%s.toml", container.getModId(), type.extension()));
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public ModContainer getContainer() {
        return container;
    }

    @Nullable
    public CommentedFileConfig getConfigData() {
        return configData;
    }

    void setConfigData(@Nullable CommentedFileConfig configData) {
        this.configData = configData;
        spec.acceptConfig(configData);
    }
}
