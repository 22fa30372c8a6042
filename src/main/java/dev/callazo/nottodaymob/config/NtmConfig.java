/*
 * Declares the server config spec: six feature toggles, two tick intervals held to fixed ranges,
 * and five string lists, each list with a validator that every entry must pass. The static block
 * builds every value once and exposes the finished SERVER_SPEC for registration. onConfigEvent
 * reacts to load and reload by having NtmConfigState bake the current values, and to unload by
 * resetting that state. The package-private raw accessors read the live spec values for that bake.
 */
package dev.callazo.nottodaymob.config;

import dev.callazo.nottodaymob.core.NtmDefaults;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NtmConfig {
    /**
     * Built once in the static block; onConfigEvent compares against this exact instance to ignore
     * events for other configs.
     */
    public static final ModConfigSpec SERVER_SPEC;

    private static final ModConfigSpec.BooleanValue BLOCK_ENTITIES_ENABLED;
    private static final ModConfigSpec.BooleanValue BLOCK_BABY_VARIANTS;
    private static final ModConfigSpec.BooleanValue WORLDGEN_SPAWNER_REMOVAL;
    private static final ModConfigSpec.BooleanValue SUPPRESS_BLOCKED_ENTITY_SPAWNERS;
    private static final ModConfigSpec.BooleanValue SUPPRESS_BLOCKED_ENTITY_SPAWN_EGGS;
    private static final ModConfigSpec.IntValue INVENTORY_CLEANUP_INTERVAL_TICKS;
    private static final ModConfigSpec.BooleanValue CLEANUP_DROPPED_ITEMS;
    private static final ModConfigSpec.BooleanValue ENABLE_STATS_LOGGING;
    private static final ModConfigSpec.IntValue STATS_LOGGING_INTERVAL_TICKS;
    private static final ModConfigSpec.BooleanValue STATS_LOGGING_VERBOSE;
    private static final ModConfigSpec.BooleanValue STATS_LOGGING_TO_SEPARATE_FILE;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_ENTITIES;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_BABY_ENTITIES;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> WORLDGEN_SPAWNER_REPLACEMENTS;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> NATURAL_SPAWN_WEIGHT_MULTIPLIERS;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> CUSTOM_SPAWN_CHANCE_MULTIPLIERS;

    static {
        // Each define call adds one key to this builder in order, and build() runs only after all
        // of them so every value is part of the spec.
        ModConfigSpec.Builder server = new ModConfigSpec.Builder();

        BLOCK_ENTITIES_ENABLED = server
                .comment("If true, matching entities are prevented from spawning.")
                .define("blockEntitiesEnabled", true);
        BLOCK_BABY_VARIANTS = server
                .comment("If true, baby variants of blocked entities are also blocked.",
                        "If false, matching baby mobs are allowed.")
                .define("blockBabyVariants", false);
        WORLDGEN_SPAWNER_REMOVAL = server
                .comment("If true, matching spawners are removed/replaced during world generation.")
                .define("worldgenSpawnerRemoval", true);
        SUPPRESS_BLOCKED_ENTITY_SPAWNERS = server
                .comment("If true, matching spawners are blocked from use.")
                .define("suppressBlockedEntitySpawners", true);
        SUPPRESS_BLOCKED_ENTITY_SPAWN_EGGS = server
                .comment("If true, matching spawn eggs are blocked from use.")
                .define("suppressBlockedEntitySpawnEggs", true);
        // defineInRange bounds this to 1..200 ticks, so a zero or negative interval can never
        // reach the baked state.
        INVENTORY_CLEANUP_INTERVAL_TICKS = server
                .comment("How often player inventories are scrubbed for matching item entities.",
                        "Lower = faster cleanup but slightly more overhead.",
                        "10 = half a second, 20 = one second.")
                .defineInRange("inventoryCleanupIntervalTicks", 10, 1, 200);
        CLEANUP_DROPPED_ITEMS = server
                .comment("If true, matching item entities are removed as soon as they enter the world.")
                .define("cleanupDroppedItems", true);
        ENABLE_STATS_LOGGING = server
                .comment("If true, periodic NotTodayMob summary stats are written to the server log.")
                .define("enableStatsLogging", false);
        // Bounded to 20..720000 ticks, which at 20 ticks per second is one second up to ten hours.
        STATS_LOGGING_INTERVAL_TICKS = server
                .comment("How often periodic summary stats are logged.",
                        "12000 = ten minutes, 24000 = twenty minutes.")
                .defineInRange("statsLoggingIntervalTicks", 12000, 20, 720000);
        STATS_LOGGING_VERBOSE = server
                .comment("If true, each stats report also includes top entity and rule breakdowns.")
                .define("statsLoggingVerbose", false);
        STATS_LOGGING_TO_SEPARATE_FILE = server
                .comment("If true, stats log lines are also written to logs/nottodaymob.log.")
                .define("statsLoggingToSeparateFile", false);
        // Entries here only need to be non-blank strings; the dimension scope suffix is not
        // checked by this validator and is handed unchanged to EntityBlockRules.parse when baking.
        // The List::of default makes an absent key read as an empty list.
        BLOCKED_ENTITIES = server
                .comment("Entity IDs to suppress.",
                        "Supports exact ID, namespace, suffix and prefix wildcard matching.",
                        "Optional inline scope: |dimensions=<dimension_id[,dimension_id...]>",
                        "Examples: \"minecraft:zombie\", \"minecraft:*guardian\", \"alexsmobs:*\", \"minecraft:skeleton|dimensions=minecraft:overworld\"")
                .define("blockedEntities", List::of,
                        value -> value instanceof List<?> list
                                && list.stream().allMatch(entry -> entry instanceof String s && !s.isBlank()));
        BLOCKED_BABY_ENTITIES = server
                .comment("Entity IDs whose baby variants should be suppressed while adults remain allowed.",
                        "Supports the same matching and dimension scoping as blockedEntities.",
                        "This list applies to spawned entities only and does not suppress spawn eggs or spawners.",
                        "Example: \"minecraft:zombie\"")
                .define("blockedBabyEntities", List::of,
                        value -> value instanceof List<?> list
                                && list.stream().allMatch(entry -> entry instanceof String s && !s.isBlank()));
        // Unlike the two block lists, this validator accepts blank strings as well; the list is
        // passed to the parser in the written order, which matters because the first valid
        // replacement wins.
        WORLDGEN_SPAWNER_REPLACEMENTS = server
                .comment("Exact entity IDs to use during spawner replacement.",
                        "Tried in order, the first valid replacement will be used.",
                        "If empty, matching spawners are removed instead.",
                        "Example: \"minecraft:zombie\"")
                .define("worldgenSpawnerReplacements", List::of,
                        value -> value instanceof List<?> list
                                && list.stream().allMatch(entry -> entry instanceof String));
        // Each entry goes through isValidMultiplierRule with NtmDefaults.MAX_MULTIPLIER as the
        // upper bound; because of allMatch, one malformed entry makes the whole list fail
        // validation.
        NATURAL_SPAWN_WEIGHT_MULTIPLIERS = server
                .comment("Natural-spawn weight multipliers.",
                        "Format: entity_or_wildcard=multiplier",
                        "Range: 0.0 to 10.0",
                        "1.0 = vanilla, 0.0 = block natural spawns, 2.5 = 250%.",
                        "Examples: \"minecraft:zombie=2.5\", \"minecraft:*spider=0.5\", \"alexsmobs:*=0.25\"")
                .define("naturalSpawnWeightMultipliers", List::of,
                        value -> value instanceof List<?> list
                                && list.stream().allMatch(entry -> entry instanceof String s && isValidNaturalSpawnWeightRule(s)));
        // Same entry syntax as the natural list, but validated with
        // NtmDefaults.MAX_SPAWN_CHANCE_MULTIPLIER as the upper bound instead.
        CUSTOM_SPAWN_CHANCE_MULTIPLIERS = server
                .comment("Chance multipliers for custom EVENT and TRIGGERED mob spawning.",
                        "Format: entity_or_wildcard=multiplier",
                        "Range: 0.0 to 1.0",
                        "1.0 = unchanged, 0.10 = allow approximately 10% of matching attempts, 0.0 = block matching attempts.",
                        "Other non-natural spawn types are not affected.",
                        "Examples: \"simpleenemymod:pmcunit=0.10\", \"simpleenemymod:*=0.25\"")
                .define("customSpawnChanceMultipliers", List::of,
                        value -> value instanceof List<?> list
                                && list.stream().allMatch(entry -> entry instanceof String rule && isValidCustomSpawnChanceRule(rule)));

        SERVER_SPEC = server.build();
    }

    private NtmConfig() {
    }

    /**
     * Registered on the mod event bus in the mod constructor. Unloading resets NtmConfigState to
     * its fallback values, and every other ModConfigEvent subtype, such as loading and reloading,
     * rebakes from the current values.
     */
    public static void onConfigEvent(ModConfigEvent event) {
        ModConfig config = event.getConfig();
        if (config.getSpec() != SERVER_SPEC) {
            return;
        }

        if (event instanceof ModConfigEvent.Unloading) {
            NtmConfigState.resetToDefaultsServer();
            return;
        }

        NtmConfigState.bakeServer();
    }

    private static boolean isValidNaturalSpawnWeightRule(String value) {
        return isValidMultiplierRule(value, NtmDefaults.MAX_MULTIPLIER);
    }

    private static boolean isValidCustomSpawnChanceRule(String value) {
        return isValidMultiplierRule(value, NtmDefaults.MAX_SPAWN_CHANCE_MULTIPLIER);
    }

    /**
     * Accepts pattern=multiplier where the multiplier parses as a double from 0 to maximum. The
     * pattern must be namespace:*, namespace:*suffix, namespace:prefix* or a plain identifier.
     * Whitespace around each part is trimmed, so "minecraft:zombie = 2.5" passes.
     */
    private static boolean isValidMultiplierRule(String value, double maximum) {
        if (value == null) {
            return false;
        }

        String trimmed = value.trim();
        if (trimmed.isBlank()) {
            return false;
        }

        // Splits at the first '='. A missing '=', one at index 0 (empty pattern) or one at the end
        // (empty multiplier) rejects the rule. With "a=b=1" the multiplier text is "b=1", which
        // fails to parse.
        int equals = trimmed.indexOf('=');
        if (equals <= 0 || equals == trimmed.length() - 1) {
            return false;
        }

        String pattern = trimmed.substring(0, equals).trim();
        String multiplierText = trimmed.substring(equals + 1).trim();
        final double multiplier;
        try {
            multiplier = Double.parseDouble(multiplierText);
        } catch (NumberFormatException ex) {
            return false;
        }

        // Both bounds are inclusive, so 0.0 and exactly the maximum are accepted.
        if (multiplier < 0.0D || multiplier > maximum) {
            return false;
        }

        // Whole-namespace wildcard: "alexsmobs:*" strips to "alexsmobs", which must be non-empty
        // and a valid namespace.
        if (pattern.endsWith(":*")) {
            String namespace = pattern.substring(0, pattern.length() - 2).trim();
            return !namespace.isEmpty() && Identifier.isValidNamespace(namespace);
        }

        int colon = pattern.indexOf(':');
        int star = pattern.indexOf('*');
        // Single-star path wildcard after the colon. For "minecraft:*spider" the colon is at 9 and
        // the star at 10, and "*spider" is checked as the suffix "spider". A second '*' after the
        // first skips this branch.
        if (colon > 0 && star > colon && pattern.indexOf('*', star + 1) == -1) {
            String namespace = pattern.substring(0, colon).trim();
            String pathPattern = pattern.substring(colon + 1).trim();
            if (!Identifier.isValidNamespace(namespace)) {
                return false;
            }

            if (pathPattern.startsWith("*") && pathPattern.length() > 1) {
                return Identifier.isValidPath(pathPattern.substring(1).trim());
            }

            // Prefix form, for example "minecraft:zomb*" checks "zomb" as a path. A star in the
            // middle of the path matches neither form and falls through.
            if (pathPattern.endsWith("*") && pathPattern.length() > 1) {
                return Identifier.isValidPath(pathPattern.substring(0, pathPattern.length() - 1).trim());
            }
        }

        // Exact IDs, and any wildcard shape not handled above, are accepted only if tryParse
        // returns a non-null identifier.
        return Identifier.tryParse(pattern) != null;
    }

    // Raw accessors used only by NtmConfigState baking.

    static boolean blockEntitiesEnabledRaw() {
        return BLOCK_ENTITIES_ENABLED.get();
    }

    static boolean blockBabyVariantsRaw() {
        return BLOCK_BABY_VARIANTS.get();
    }

    static boolean worldgenSpawnerRemovalRaw() {
        return WORLDGEN_SPAWNER_REMOVAL.get();
    }

    static boolean suppressBlockedEntitySpawnersRaw() {
        return SUPPRESS_BLOCKED_ENTITY_SPAWNERS.get();
    }

    static boolean suppressBlockedEntitySpawnEggsRaw() {
        return SUPPRESS_BLOCKED_ENTITY_SPAWN_EGGS.get();
    }

    static int inventoryCleanupIntervalTicksRaw() {
        return INVENTORY_CLEANUP_INTERVAL_TICKS.get();
    }

    static boolean cleanupDroppedItemsRaw() {
        return CLEANUP_DROPPED_ITEMS.get();
    }

    static boolean enableStatsLoggingRaw() {
        return ENABLE_STATS_LOGGING.get();
    }

    static int statsLoggingIntervalTicksRaw() {
        return STATS_LOGGING_INTERVAL_TICKS.get();
    }

    static boolean statsLoggingVerboseRaw() {
        return STATS_LOGGING_VERBOSE.get();
    }

    static boolean statsLoggingToSeparateFileRaw() {
        return STATS_LOGGING_TO_SEPARATE_FILE.get();
    }

    /**
     * The element type is the spec's wildcard list type; NtmConfigState maps each element through
     * String.valueOf into a new list before parsing.
     */
    static List<? extends String> blockedEntitiesRaw() {
        return BLOCKED_ENTITIES.get();
    }

    static List<? extends String> blockedBabyEntitiesRaw() {
        return BLOCKED_BABY_ENTITIES.get();
    }

    static List<? extends String> worldgenSpawnerReplacementsRaw() {
        return WORLDGEN_SPAWNER_REPLACEMENTS.get();
    }

    static List<? extends String> naturalSpawnWeightMultipliersRaw() {
        return NATURAL_SPAWN_WEIGHT_MULTIPLIERS.get();
    }

    static List<? extends String> customSpawnChanceMultipliersRaw() {
        return CUSTOM_SPAWN_CHANCE_MULTIPLIERS.get();
    }
}
