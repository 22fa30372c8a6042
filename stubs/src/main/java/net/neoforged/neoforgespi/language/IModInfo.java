// Stand-in for NeoForge's mod metadata, as read from neoforge.mods.toml.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getVersion();
}
