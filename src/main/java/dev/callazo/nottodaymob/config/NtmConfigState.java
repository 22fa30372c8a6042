/*
 * Holds the baked server settings in static volatile fields, so readers on any thread see the
 * latest value written to each field without locking. NtmConfig's event handler calls bakeServer
 * on load or reload. That copies every raw config value, parses the five string lists into rule
 * objects and logs a one-line summary. On unload it calls resetToDefaultsServer. Before the first
 * bake and after an unload, the getters return the built-in fallback values and empty rule sets.
 */
package dev.callazo.nottodaymob.config;

import dev.callazo.nottodaymob.core.NtmDefaults;
import dev.callazo.nottodaymob.rule.EntityBlockRules;
import dev.callazo.nottodaymob.rule.EntityWeightRules;
import dev.callazo.nottodaymob.rule.WorldgenSpawnerReplacementRules;
import dev.callazo.nottodaymob.util.LogHandler;

import java.util.List;

public final class NtmConfigState {
    /**
     * Fallback values; the same literals are repeated in resetToDefaultsServer, so changing one
     * here needs the matching change there.
     */
    private static volatile boolean blockEntitiesEnabled = true;
    private static volatile boolean blockBabyVariants = true;
    private static volatile boolean worldgenSpawnerRemoval = true;
    private static volatile boolean suppressBlockedEntitySpawners = true;
    private static volatile boolean suppressBlockedEntitySpawnEggs = true;
    private static volatile int inventoryCleanupIntervalTicks = 10;
    private static volatile boolean cleanupDroppedItems = true;
    private static volatile boolean enableStatsLogging = false;
    private static volatile int statsLoggingIntervalTicks = 12_000;
    private static volatile boolean statsLoggingVerbose = false;
    private static volatile boolean statsLoggingToSeparateFile = false;

    /**
     * Rule sets start as empty objects, so lookups before the first bake get a usable object with
     * nothing in it instead of null.
     */
    private static volatile EntityBlockRules rules = EntityBlockRules.empty();
    private static volatile EntityBlockRules babyRules = EntityBlockRules.empty();
    private static volatile WorldgenSpawnerReplacementRules worldgenSpawnerReplacementRules = WorldgenSpawnerReplacementRules.empty();
    private static volatile EntityWeightRules naturalSpawnWeightRules = EntityWeightRules.empty();
    private static volatile EntityWeightRules customSpawnChanceRules = EntityWeightRules.empty();

    /**
     * Only touched inside the synchronized bakeServer, so they need no volatile; together they
     * keep an unchanged summary from being logged again.
     */
    private static boolean hasLoggedServerSummaryAtLeastOnce = false;
    private static String lastServerSummary = "";

    private NtmConfigState() {
    }

    /**
     * Synchronized with resetToDefaultsServer so a bake and a reset never interleave their writes
     * to these fields.
     */
    static synchronized void bakeServer() {
        blockEntitiesEnabled = NtmConfig.blockEntitiesEnabledRaw();
        blockBabyVariants = NtmConfig.blockBabyVariantsRaw();
        worldgenSpawnerRemoval = NtmConfig.worldgenSpawnerRemovalRaw();
        suppressBlockedEntitySpawners = NtmConfig.suppressBlockedEntitySpawnersRaw();
        suppressBlockedEntitySpawnEggs = NtmConfig.suppressBlockedEntitySpawnEggsRaw();
        inventoryCleanupIntervalTicks = NtmConfig.inventoryCleanupIntervalTicksRaw();
        cleanupDroppedItems = NtmConfig.cleanupDroppedItemsRaw();
        enableStatsLogging = NtmConfig.enableStatsLoggingRaw();
        statsLoggingIntervalTicks = NtmConfig.statsLoggingIntervalTicksRaw();
        statsLoggingVerbose = NtmConfig.statsLoggingVerboseRaw();
        statsLoggingToSeparateFile = NtmConfig.statsLoggingToSeparateFileRaw();

        // Each list is copied through String.valueOf into a list from Stream.toList, so the
        // parsers receive a List<String> instead of the spec's wildcard type.
        List<String> rawRules = NtmConfig.blockedEntitiesRaw().stream().map(String::valueOf).toList();
        rules = EntityBlockRules.parse(rawRules);

        List<String> rawBabyRules = NtmConfig.blockedBabyEntitiesRaw().stream().map(String::valueOf).toList();
        babyRules = EntityBlockRules.parse(rawBabyRules);

        List<String> rawReplacementRules = NtmConfig.worldgenSpawnerReplacementsRaw().stream().map(String::valueOf).toList();
        worldgenSpawnerReplacementRules = WorldgenSpawnerReplacementRules.parse(rawReplacementRules);

        // The natural weight list uses the two-argument parse with only a label. The custom chance
        // list also passes explicit minimum and maximum bounds from NtmDefaults.
        List<String> rawWeightRules = NtmConfig.naturalSpawnWeightMultipliersRaw().stream().map(String::valueOf).toList();
        naturalSpawnWeightRules = EntityWeightRules.parse(rawWeightRules, "natural spawn weight");
        List<String> rawCustomChanceRules = NtmConfig.customSpawnChanceMultipliersRaw().stream().map(String::valueOf).toList();
        customSpawnChanceRules = EntityWeightRules.parse(rawCustomChanceRules, "custom spawn chance",
                NtmDefaults.MIN_SPAWN_CHANCE_MULTIPLIER, NtmDefaults.MAX_SPAWN_CHANCE_MULTIPLIER);

        // Built from the fields and rule objects this bake just assigned, so it reports exactly
        // what was stored.
        String summary =
                "Server config baked"
                        + " (blockEntities=" + blockEntitiesEnabled
                        + ", exact=" + rules.exactCount()
                        + ", namespaces=" + rules.namespaceCount()
                        + ", suffixes=" + rules.suffixCount()
                        + ", prefixes=" + rules.prefixCount()
                        + ", scoped=" + rules.scopedRuleCount()
                        + ", blockBabyVariants=" + blockBabyVariants
                        + ", babyOnlyExact=" + babyRules.exactCount()
                        + ", babyOnlyNamespaces=" + babyRules.namespaceCount()
                        + ", babyOnlySuffixes=" + babyRules.suffixCount()
                        + ", babyOnlyPrefixes=" + babyRules.prefixCount()
                        + ", babyOnlyScoped=" + babyRules.scopedRuleCount()
                        + ", worldgenSpawnerRemoval=" + worldgenSpawnerRemoval
                        + ", suppressSpawners=" + suppressBlockedEntitySpawners
                        + ", suppressSpawnEggs=" + suppressBlockedEntitySpawnEggs
                        + ", inventoryCleanupIntervalTicks=" + inventoryCleanupIntervalTicks
                        + ", cleanupDroppedItems=" + cleanupDroppedItems
                        + ", statsLogging=" + enableStatsLogging
                        + ", statsIntervalTicks=" + statsLoggingIntervalTicks
                        + ", statsVerbose=" + statsLoggingVerbose
                        + ", statsToFile=" + statsLoggingToSeparateFile
                        + ", worldgenSpawnerReplacements=" + worldgenSpawnerReplacementRules.size()
                        + ", naturalWeights=" + naturalSpawnWeightRules.size()
                        + " (exact=" + naturalSpawnWeightRules.exactCount()
                        + ", namespaces=" + naturalSpawnWeightRules.namespaceCount()
                        + ", suffixes=" + naturalSpawnWeightRules.suffixCount()
                        + ", prefixes=" + naturalSpawnWeightRules.prefixCount() + ")"
                        + ", customSpawnChances=" + customSpawnChanceRules.size()
                        + " (exact=" + customSpawnChanceRules.exactCount()
                        + ", namespaces=" + customSpawnChanceRules.namespaceCount()
                        + ", suffixes=" + customSpawnChanceRules.suffixCount()
                        + ", prefixes=" + customSpawnChanceRules.prefixCount() + ")"
                        + ")";

        LogHandler.initModFileLogging();

        // Logs on the first bake and afterwards only when the text differs from the last summary
        // logged, so reloading with unchanged settings writes nothing.
        if (!hasLoggedServerSummaryAtLeastOnce || !summary.equals(lastServerSummary)) {
            LogHandler.dbg(LogHandler.DebugCat.CONFIG, summary);
            lastServerSummary = summary;
            hasLoggedServerSummaryAtLeastOnce = true;
        }
    }

    /**
     * Empties all five rule sets and restores the fallback literals. It leaves the summary
     * bookkeeping alone, so the first bake after a reset logs only if its summary differs from the
     * last one logged.
     */
    static synchronized void resetToDefaultsServer() {
        blockEntitiesEnabled = true;
        blockBabyVariants = true;
        worldgenSpawnerRemoval = true;
        suppressBlockedEntitySpawners = true;
        suppressBlockedEntitySpawnEggs = true;
        inventoryCleanupIntervalTicks = 10;
        cleanupDroppedItems = true;
        enableStatsLogging = false;
        statsLoggingIntervalTicks = 12_000;
        statsLoggingVerbose = false;
        statsLoggingToSeparateFile = false;
        rules = EntityBlockRules.empty();
        babyRules = EntityBlockRules.empty();
        worldgenSpawnerReplacementRules = WorldgenSpawnerReplacementRules.empty();
        naturalSpawnWeightRules = EntityWeightRules.empty();
        customSpawnChanceRules = EntityWeightRules.empty();
    }

    public static boolean blockEntitiesEnabled() {
        return blockEntitiesEnabled;
    }

    public static boolean blockBabyVariants() {
        return blockBabyVariants;
    }

    public static boolean worldgenSpawnerRemoval() {
        return worldgenSpawnerRemoval;
    }

    public static boolean suppressBlockedEntitySpawners() {
        return suppressBlockedEntitySpawners;
    }

    public static boolean suppressBlockedEntitySpawnEggs() {
        return suppressBlockedEntitySpawnEggs;
    }

    public static int inventoryCleanupIntervalTicks() {
        return inventoryCleanupIntervalTicks;
    }

    /**
     * Backed by the cleanupDroppedItems setting despite the different getter name.
     */
    public static boolean cleanupForbiddenDroppedItems() {
        return cleanupDroppedItems;
    }

    public static boolean enableStatsLogging() {
        return enableStatsLogging;
    }

    public static int statsLoggingIntervalTicks() {
        return statsLoggingIntervalTicks;
    }

    public static boolean statsLoggingVerbose() {
        return statsLoggingVerbose;
    }

    public static boolean statsLoggingToSeparateFile() {
        return statsLoggingToSeparateFile;
    }

    /**
     * Bake and reset reassign this field, so a reference a caller kept earlier is not updated by
     * them.
     */
    public static EntityBlockRules rules() {
        return rules;
    }

    public static EntityBlockRules babyRules() {
        return babyRules;
    }

    public static WorldgenSpawnerReplacementRules worldgenSpawnerReplacementRules() {
        return worldgenSpawnerReplacementRules;
    }

    public static EntityWeightRules naturalSpawnWeightRules() {
        return naturalSpawnWeightRules;
    }

    public static EntityWeightRules customSpawnChanceRules() {
        return customSpawnChanceRules;
    }
}
