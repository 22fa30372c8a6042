// Stand-in for NeoForge's mod container: a loaded mod, its event bus and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final String version;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, String version, IEventBus eventBus) {
        this.modId = modId;
        this.version = version;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return () -> version;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    /**
     * Only records the config, while NeoForge also hands it to its config tracker, which loads it.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }
}
