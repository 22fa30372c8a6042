// Stand-in for the game's registry access: the stand-in's registries are all static, so it holds nothing.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    private RegistryAccess() {
    }
}
