/*
 * Collects process-wide counts of spawn, drop and worldgen-spawner interventions in static fields
 * guarded by one lock, and periodically turns them into a log report. Each record method bumps one
 * or more totals and, for entity-keyed events, a per-key map, so one event can feed several views:
 * a blocked baby spawn counts as a blocked spawn, an entity hit, a rule hit and a baby hit.
 * logIntervalReport copies everything under the lock and zeroes the live state in the same
 * critical section, then formats and logs outside it, so each recorded event lands in exactly one
 * interval. How much the report shows depends on the verbose stats setting read at report time.
 */
package dev.callazo.nottodaymob.stats;

import dev.callazo.nottodaymob.config.NtmConfigState;
import dev.callazo.nottodaymob.core.NtmDefaults;
import dev.callazo.nottodaymob.util.LogHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Per-interval counters for NTM spawn interventions. */
public final class NtmStats {
    /**
     * Single monitor for every counter and map below; HashMap is not thread-safe, so all reads and
     * writes, including the snapshot-and-reset, must hold it.
     */
    private static final Object LOCK = new Object();

    /**
     * Interval totals, only read or written while holding LOCK; a new counter has to be added to
     * resetAll, Snapshot, isEmpty and the report message together, or it will leak across
     * intervals or never be shown.
     */
    private static long blockedSpawns;
    private static long blockedNaturalSpawns;
    private static long reducedNaturalSpawns;
    private static long boostedNaturalSpawns;
    private static long boostedExtraEntities;
    private static long reducedCustomSpawns;
    private static long blockedSpawnEggUses;
    private static long blockedSpawnerUses;
    private static long suppressedDropStacks;
    private static long cleanedInventoryStacks;
    private static long cleanedDroppedStacks;
    private static long worldgenSpawnersRemoved;
    private static long worldgenSpawnersReplaced;
    private static long blockedBabyVariants;
    private static long allowedBabyVariants;

    /**
     * Per-key hit counts keyed by entity identifier string, except blockedRules, which is keyed by
     * rule name; "<unknown>" stands for a null id or rule. The baby, weight, custom-chance and
     * worldgen maps are each fed by several record methods, so one key's count is a sum, e.g.
     * blocked plus allowed baby variants.
     */
    private static final Map<String, Long> blockedEntities = new HashMap<>();
    private static final Map<String, Long> blockedRules = new HashMap<>();
    private static final Map<String, Long> babyVariantEntities = new HashMap<>();
    private static final Map<String, Long> weightAffectedEntities = new HashMap<>();
    private static final Map<String, Long> customChanceAffectedEntities = new HashMap<>();
    private static final Map<String, Long> worldgenAffectedEntities = new HashMap<>();

    private NtmStats() {
    }

    /**
     * Takes LOCK itself; logIntervalReport calls it while already holding LOCK, which works
     * because Java monitors are reentrant.
     */
    public static void resetAll() {
        synchronized (LOCK) {
            blockedSpawns = 0;
            blockedNaturalSpawns = 0;
            reducedNaturalSpawns = 0;
            boostedNaturalSpawns = 0;
            boostedExtraEntities = 0;
            reducedCustomSpawns = 0;
            blockedSpawnEggUses = 0;
            blockedSpawnerUses = 0;
            suppressedDropStacks = 0;
            cleanedInventoryStacks = 0;
            cleanedDroppedStacks = 0;
            worldgenSpawnersRemoved = 0;
            worldgenSpawnersReplaced = 0;
            blockedBabyVariants = 0;
            allowedBabyVariants = 0;

            blockedEntities.clear();
            blockedRules.clear();
            babyVariantEntities.clear();
            weightAffectedEntities.clear();
            customChanceAffectedEntities.clear();
            worldgenAffectedEntities.clear();
        }
    }

    /**
     * Counts the block once and attributes it to both the entity and the rule that caused it.
     */
    public static void recordBlockedSpawn(Identifier entityId, String rule) {
        synchronized (LOCK) {
            recordBlockedSpawnLocked(entityId, rule);
        }
    }

    /**
     * Does all the work of recordBlockedSpawn plus the baby counters, so calling both for one baby
     * block would count the spawn twice.
     */
    public static void recordBlockedBabySpawn(Identifier entityId, String rule) {
        synchronized (LOCK) {
            recordBlockedSpawnLocked(entityId, rule);
            blockedBabyVariants++;
            increment(babyVariantEntities, key(entityId));
        }
    }

    /**
     * Shares babyVariantEntities with blocked baby spawns, so that map counts every baby decision
     * for an entity, allowed or blocked.
     */
    public static void recordAllowedBabyVariant(Identifier entityId) {
        synchronized (LOCK) {
            allowedBabyVariants++;
            increment(babyVariantEntities, key(entityId));
        }
    }

    /**
     * Blocked, reduced and boosted natural-weight events all feed weightAffectedEntities, so its
     * per-entity count is their sum.
     */
    public static void recordBlockedNaturalSpawn(Identifier entityId) {
        synchronized (LOCK) {
            blockedNaturalSpawns++;
            increment(weightAffectedEntities, key(entityId));
        }
    }

    public static void recordReducedNaturalSpawn(Identifier entityId) {
        synchronized (LOCK) {
            reducedNaturalSpawns++;
            increment(weightAffectedEntities, key(entityId));
        }
    }

    /**
     * Negative extras are clamped: with extraEntities = -2 the boost is still counted once but
     * boostedExtraEntities gains 0; with 3 it gains 3.
     */
    public static void recordBoostedNaturalSpawn(Identifier entityId, int extraEntities) {
        synchronized (LOCK) {
            boostedNaturalSpawns++;
            boostedExtraEntities += Math.max(0, extraEntities);
            increment(weightAffectedEntities, key(entityId));
        }
    }

    public static void recordReducedCustomSpawn(Identifier entityId) {
        synchronized (LOCK) {
            reducedCustomSpawns++;
            increment(customChanceAffectedEntities, key(entityId));
        }
    }

    /**
     * Egg, spawner, drop and cleanup counters have no per-entity breakdown and are printed only in
     * verbose reports.
     */
    public static void recordBlockedSpawnEggUse() {
        synchronized (LOCK) {
            blockedSpawnEggUses++;
        }
    }

    public static void recordBlockedSpawnerUse() {
        synchronized (LOCK) {
            blockedSpawnerUses++;
        }
    }

    public static void recordSuppressedDropStack() {
        synchronized (LOCK) {
            suppressedDropStacks++;
        }
    }

    public static void recordCleanedInventoryStack() {
        synchronized (LOCK) {
            cleanedInventoryStacks++;
        }
    }

    public static void recordCleanedDroppedStack() {
        synchronized (LOCK) {
            cleanedDroppedStacks++;
        }
    }

    /**
     * Removed and replaced spawners share one per-entity map.
     */
    public static void recordWorldgenSpawnerRemoved(Identifier entityId) {
        synchronized (LOCK) {
            worldgenSpawnersRemoved++;
            increment(worldgenAffectedEntities, key(entityId));
        }
    }

    public static void recordWorldgenSpawnerReplaced(Identifier entityId) {
        synchronized (LOCK) {
            worldgenSpawnersReplaced++;
            increment(worldgenAffectedEntities, key(entityId));
        }
    }

    /**
     * intervalTicks is only echoed into the message; the caller decides how often to call this,
     * and no elapsed time is checked here.
     */
    public static void logIntervalReport(long intervalTicks) {
        Snapshot snapshot;
        synchronized (LOCK) {
            // Maps are copied rather than referenced because resetAll clears the live maps right
            // after; without copyOf the snapshot's maps would be emptied before logging.
            snapshot = new Snapshot(
                    blockedSpawns,
                    blockedNaturalSpawns,
                    reducedNaturalSpawns,
                    boostedNaturalSpawns,
                    boostedExtraEntities,
                    reducedCustomSpawns,
                    blockedSpawnEggUses,
                    blockedSpawnerUses,
                    suppressedDropStacks,
                    cleanedInventoryStacks,
                    cleanedDroppedStacks,
                    worldgenSpawnersRemoved,
                    worldgenSpawnersReplaced,
                    blockedBabyVariants,
                    allowedBabyVariants,
                    copyOf(blockedEntities),
                    copyOf(blockedRules),
                    copyOf(babyVariantEntities),
                    copyOf(weightAffectedEntities),
                    copyOf(customChanceAffectedEntities),
                    copyOf(worldgenAffectedEntities));
            // Resetting inside the same lock as the copy means no increment can land between them
            // and be lost.
            resetAll();
        }

        // Read after releasing LOCK so the config lookup and string building never block
        // recorders.
        boolean verbose = NtmConfigState.statsLoggingVerbose();
        // An interval with nothing to show produces no log line at all.
        if (snapshot.isEmpty(verbose)) {
            return;
        }

        StringBuilder message = new StringBuilder()
                .append("Last ")
                .append(intervalTicks)
                .append(" ticks: blockedSpawns=").append(snapshot.blockedSpawns())
                .append(", naturalWeightBlocked=").append(snapshot.blockedNaturalSpawns())
                .append(", naturalWeightReduced=").append(snapshot.reducedNaturalSpawns())
                .append(", naturalWeightBoosted=").append(snapshot.boostedNaturalSpawns())
                .append(", extraEntitiesSpawned=").append(snapshot.boostedExtraEntities())
                .append(", customChanceReduced=").append(snapshot.reducedCustomSpawns())
                .append(", worldgenSpawnersRemoved=").append(snapshot.worldgenSpawnersRemoved())
                .append(", worldgenSpawnersReplaced=").append(snapshot.worldgenSpawnersReplaced());
        // Verbose adds the per-action counters, the baby counts and the current blockBabyVariants
        // setting, followed by the top lists below.
        if (verbose) {
            message.append(", blockedSpawnEggUses=").append(snapshot.blockedSpawnEggUses())
                    .append(", blockedSpawnerUses=").append(snapshot.blockedSpawnerUses())
                    .append(", suppressedDropStacks=").append(snapshot.suppressedDropStacks())
                    .append(", cleanedInventoryStacks=").append(snapshot.cleanedInventoryStacks())
                    .append(", cleanedDroppedStacks=").append(snapshot.cleanedDroppedStacks())
                    .append(", blockedBabyVariants=").append(snapshot.blockedBabyVariants())
                    .append(", allowedBabyVariants=").append(snapshot.allowedBabyVariants())
                    .append(", blockBabyVariants=").append(NtmConfigState.blockBabyVariants());
        }
        LogHandler.stats(message.toString());

        if (!verbose) {
            return;
        }
        logTop("Top blocked entities", snapshot.blockedEntities());
        logTop("Top blocking rules", snapshot.blockedRules());
        logTop("Top baby variant hits", snapshot.babyVariantEntities());
        logTop("Top natural weight hits", snapshot.weightAffectedEntities());
        logTop("Top custom chance hits", snapshot.customChanceAffectedEntities());
        logTop("Top worldgen spawner hits", snapshot.worldgenAffectedEntities());
    }

    /**
     * A map with no entries gets no line, so only non-empty breakdowns are logged.
     */
    private static void logTop(String label, Map<String, Long> values) {
        String summary = summariseTop(values, NtmDefaults.STATS_TOP_LIMIT);
        if (summary == null) {
            return;
        }
        LogHandler.stats(label + ": " + summary);
    }

    /**
     * Sorts by count descending, breaking ties by key ascending so output is stable; e.g. {a=3,
     * b=5, c=3} with limit 2 gives "b=5, a=3". Returns null for an empty map.
     */
    private static String summariseTop(Map<String, Long> values, int limit) {
        if (values.isEmpty()) {
            return null;
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(values.entrySet());
        entries.sort(Comparator.<Map.Entry<String, Long>>comparingLong(Map.Entry::getValue)
                .reversed()
                .thenComparing(Map.Entry::getKey));

        StringBuilder builder = new StringBuilder();
        int count = Math.min(limit, entries.size());
        for (int i = 0; i < count; i++) {
            Map.Entry<String, Long> entry = entries.get(i);
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * A shallow copy is enough because the Long values are immutable.
     */
    private static Map<String, Long> copyOf(Map<String, Long> source) {
        return new HashMap<>(source);
    }

    /**
     * Caller must already hold LOCK, since this touches shared state without synchronizing.
     */
    private static void recordBlockedSpawnLocked(Identifier entityId, String rule) {
        blockedSpawns++;
        increment(blockedEntities, key(entityId));
        increment(blockedRules, rule == null ? "<unknown>" : rule);
    }

    /**
     * merge inserts 1 for an absent key and otherwise adds 1 to the stored count.
     */
    private static void increment(Map<String, Long> map, String key) {
        map.merge(key, 1L, Long::sum);
    }

    private static String key(Identifier entityId) {
        return entityId == null ? "<unknown>" : entityId.toString();
    }

    private record Snapshot(
            long blockedSpawns,
            long blockedNaturalSpawns,
            long reducedNaturalSpawns,
            long boostedNaturalSpawns,
            long boostedExtraEntities,
            long reducedCustomSpawns,
            long blockedSpawnEggUses,
            long blockedSpawnerUses,
            long suppressedDropStacks,
            long cleanedInventoryStacks,
            long cleanedDroppedStacks,
            long worldgenSpawnersRemoved,
            long worldgenSpawnersReplaced,
            long blockedBabyVariants,
            long allowedBabyVariants,
            Map<String, Long> blockedEntities,
            Map<String, Long> blockedRules,
            Map<String, Long> babyVariantEntities,
            Map<String, Long> weightAffectedEntities,
            Map<String, Long> customChanceAffectedEntities,
            Map<String, Long> worldgenAffectedEntities
    ) {
        /**
         * The baby counters only make a report non-empty in verbose mode, matching that they are
         * only printed then; every other counter counts in both modes. The maps need no check
         * because each map write comes with a counter increment.
         */
        private boolean isEmpty(boolean verbose) {
            return blockedSpawns == 0
                    && blockedNaturalSpawns == 0
                    && reducedNaturalSpawns == 0
                    && boostedNaturalSpawns == 0
                    && boostedExtraEntities == 0
                    && reducedCustomSpawns == 0
                    && blockedSpawnEggUses == 0
                    && blockedSpawnerUses == 0
                    && suppressedDropStacks == 0
                    && cleanedInventoryStacks == 0
                    && cleanedDroppedStacks == 0
                    && worldgenSpawnersRemoved == 0
                    && worldgenSpawnersReplaced == 0
                    && (!verbose || (blockedBabyVariants == 0 && allowedBabyVariants == 0));
        }
    }
}
