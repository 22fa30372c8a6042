// Stand-in for NeoForge's list of loaded mods.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

public final class ModList {
    private static ModList instance = new ModList(List.of());

    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = mods;
    }

    public static ModList get() {
        return instance;
    }

    public static void set(List<ModContainer> mods) {
        instance = new ModList(mods);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}
