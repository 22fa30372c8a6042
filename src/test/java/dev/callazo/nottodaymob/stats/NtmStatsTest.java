/*
 * Checks the periodic stats line. It appears once per interval with the counters gathered over
 * that interval, is copied to logs/nottodaymob.log when asked, and gains baby counters and top
 * lists when verbose.
 */
package dev.callazo.nottodaymob.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dev.callazo.nottodaymob.ServerTest;

import org.junit.jupiter.api.Test;

class NtmStatsTest extends ServerTest {
    private static final String BLOCKED = "blockedEntities = [\"minecraft:zombie\", \"minecraft:creeper\", \"othermod:*\"]";
    private static final String EVERY_SECOND = "statsLoggingIntervalTicks = 20";

    @Test
    void eachIntervalLogsASummaryOfItsCountersAlsoToTheModsFile() throws IOException {
        start(BLOCKED, "enableStatsLogging = true", EVERY_SECOND, "statsLoggingToSeparateFile = true");
        run("spawn minecraft:zombie natural");
        // After 19 ticks the 20-tick interval has not ended, so nothing is logged yet.
        run("tick 19");
        assertEquals(List.of(), logged("[STATS]"));
        run("tick");
        String summary = "[STATS] Last 20 ticks: blockedSpawns=1, naturalWeightBlocked=0, naturalWeightReduced=0,"
                + " naturalWeightBoosted=0, extraEntitiesSpawned=0, customChanceReduced=0, worldgenSpawnersRemoved=0,"
                + " worldgenSpawnersReplaced=0";
        assertEquals(1, logged("[STATS]").size());
        assertTrue(logged("[STATS]").get(0).endsWith(summary));
        assertTrue(Files.readString(Path.of("logs", "nottodaymob.log")).contains(summary));
        // The next interval counts nothing and no new line appears: counters restart each
        // interval, and an empty interval logs no summary.
        run("tick 20");
        assertEquals(1, logged("[STATS]").size());
    }

    @Test
    void verboseReportsAddCountersAndTopListsSortedByCountThenKey() {
        start(BLOCKED, "enableStatsLogging = true", EVERY_SECOND, "statsLoggingVerbose = true");
        // Five blocked spawns: two zombies, two bears and one creeper.
        for (String mob : List.of("othermod:bear", "minecraft:creeper", "minecraft:zombie", "othermod:bear", "minecraft:zombie")) {
            run("spawn " + mob + " natural");
        }
        run("tick 20");
        assertTrue(logged("[STATS] Last 20 ticks: blockedSpawns=5,").get(0).endsWith(", blockedBabyVariants=0, allowedBabyVariants=0, blockBabyVariants=false"));
        // Zombie and bear tie at 2 and are ordered by key, then creeper with 1; rules rank the
        // same way, with othermod:* counting both bears.
        assertEquals(1, logged("Top blocked entities: minecraft:zombie=2, othermod:bear=2, minecraft:creeper=1").size());
        assertEquals(1, logged("Top blocking rules: minecraft:zombie=2, othermod:*=2, minecraft:creeper=1").size());
    }

    @Test
    void allowedBabiesAloneAreReportedOnlyWhenVerbose() {
        start(BLOCKED, "enableStatsLogging = true", EVERY_SECOND);
        // A baby zombie is allowed since blockBabyVariants is off, and that count alone gives no
        // line without verbose.
        run("spawn minecraft:zombie natural baby");
        run("tick 20");
        assertEquals(List.of(), logged("[STATS]"));
        reload(BLOCKED, "enableStatsLogging = true", EVERY_SECOND, "statsLoggingVerbose = true");
        run("spawn minecraft:zombie natural baby");
        run("tick 20");
        assertEquals(1, logged("allowedBabyVariants=1").size());
    }
}
