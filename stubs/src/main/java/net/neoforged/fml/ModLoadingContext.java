// Stand-in for NeoForge's loading context: which mod is being constructed.
package net.neoforged.fml;

import org.jetbrains.annotations.Nullable;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    @Nullable
    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActiveContainer(@Nullable ModContainer container) {
        this.activeContainer = container;
    }

    /** The mod id while a mod is constructed, else minecraft. */
    public String getActiveNamespace() {
        return activeContainer == null ? "minecraft" : activeContainer.getModId();
    }
}
