/*
 * Reads a list of entity ids, keeps those found in the entity type registry, and picks the first
 * one that a block rule set does not block in a given dimension. The list keeps config order and
 * firstUnblockedReplacement walks it from the front, so earlier entries take priority.
 */
package dev.callazo.nottodaymob.rule;

import dev.callazo.nottodaymob.util.LogHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// Parses worldgen spawner replacement entity ids.
public final class WorldgenSpawnerReplacementRules {
    private final List<Identifier> entries;

    private WorldgenSpawnerReplacementRules(List<Identifier> entries) {
        this.entries = List.copyOf(entries);
    }

    // Provides an empty replacement list.
    public static WorldgenSpawnerReplacementRules empty() {
        return new WorldgenSpawnerReplacementRules(List.of());
    }

    // Parses raw config strings into an ordered worldgen spawner replacement list.
    public static WorldgenSpawnerReplacementRules parse(Collection<String> rawRules) {
        List<Identifier> entries = new ArrayList<>();
        for (String raw : rawRules) {
            Identifier entry = parseEntry(raw);
            if (entry == null) {
                continue;
            }
            entries.add(entry);
        }

        return new WorldgenSpawnerReplacementRules(entries);
    }

    // Returns the first replacement that is not blocked, or null when all replacements are blocked.
    public Identifier firstUnblockedReplacement(EntityBlockRules blockedRules, ResourceKey<Level> dimension) {
        for (Identifier entry : entries) {
            // Each candidate goes through EntityBlockRules.matches, so both global rules and the
            // dimension's scoped rules apply; with a null dimension, only global rules do.
            if (!blockedRules.matches(entry, dimension)) {
                return entry;
            }
        }

        return null;
    }

    // Exposes how many replacement entries were successfully parsed.
    public int size() {
        return entries.size();
    }

    /**
     * Lowercases and parses the id, then requires it to be registered as an entity type at the
     * time parse runs. Unknown or malformed ids are logged and dropped, while duplicates are kept.
     */
    private static Identifier parseEntry(String raw) {
        if (raw == null) {
            return null;
        }

        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return null;
        }

        Identifier id = Identifier.tryParse(value);
        if (id == null) {
            LogHandler.warn("Ignoring invalid worldgen spawner replacement: " + raw);
            return null;
        }

        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            LogHandler.warn("Ignoring unknown worldgen spawner replacement: " + raw);
            return null;
        }

        return id;
    }
}
