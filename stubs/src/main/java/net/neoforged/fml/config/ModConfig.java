// Stand-in for NeoForge's mod config: one spec registered by a mod, loaded from
// <server folder>/world/serverconfig/<modid>-<type>.toml with night-config. A missing file is written
// with every key's comment and default; a missing or invalid value is set back to its default,
// written back and warned about.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModConfig {
    private static final Logger LOGGER = LogManager.getLogger("ConfigTracker");

    static {
        // Keys are written in the order that the spec defines them.
        Config.setInsertionOrderPreserved(true);
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /** Reads (or writes) the file, corrects it, hands the values to the spec and posts Loading or Reloading. */
    public void load(Path configDir, boolean reload) {
        Path file = configDir.resolve(getFileName());
        try {
            boolean exists = Files.exists(file);
            CommentedConfig config = exists ? new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR) : TomlFormat.newConfig();
            boolean corrected = !exists;
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                Object raw = config.get(value.getPath());
                if (!value.test(raw)) {
                    if (exists) {
                        LOGGER.warn("Incorrect key {} in {} was corrected from {} to its default, {}.",
                                value.getPath(), getFileName(), raw, value.getDefault());
                    }
                    config.set(value.getPath(), value.getDefault());
                    corrected = true;
                }
                config.setComment(value.getPath(), value.getComment());
                value.setLoaded(config.get(value.getPath()));
            }
            if (corrected) {
                Files.createDirectories(configDir);
                new TomlWriter().write(config, file, WritingMode.REPLACE);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        container.getEventBus().post(reload ? new ModConfigEvent.Reloading(this) : new ModConfigEvent.Loading(this));
    }

    /** Posts Unloading, then clears the values, which throw on get() again. */
    public void unload() {
        container.getEventBus().post(new ModConfigEvent.Unloading(this));
        spec.getValues().forEach(value -> value.setLoaded(null));
    }
}
