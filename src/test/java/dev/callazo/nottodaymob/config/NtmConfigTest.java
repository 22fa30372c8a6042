/*
 * Checks the mod's server config through its file and server commands. It covers the defaults file
 * written on first start, how reload applies edited values, how invalid values are corrected in
 * the file, and what state remains after stop. Each start or reload replaces the whole file with
 * the given lines, so unlisted keys fall back to their defaults.
 */
package dev.callazo.nottodaymob.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import dev.callazo.nottodaymob.ServerTest;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class NtmConfigTest extends ServerTest {
    /**
     * Every key the default file must list, each checked at a line start as "key = ".
     */
    private static final List<String> KEYS = List.of("blockEntitiesEnabled", "blockBabyVariants", "worldgenSpawnerRemoval",
            "suppressBlockedEntitySpawners", "suppressBlockedEntitySpawnEggs", "inventoryCleanupIntervalTicks",
            "cleanupDroppedItems", "enableStatsLogging", "statsLoggingIntervalTicks", "statsLoggingVerbose",
            "statsLoggingToSeparateFile", "blockedEntities", "blockedBabyEntities", "worldgenSpawnerReplacements",
            "naturalSpawnWeightMultipliers", "customSpawnChanceMultipliers");

    @Test
    void isWrittenWithDefaultsThenCorrectedBakedOnReloadAndResetOnUnload() throws IOException {
        start();
        String written = Files.readString(CONFIG);
        KEYS.forEach(key -> assertTrue(written.contains("\n" + key + " = "), key));
        assertTrue(written.contains("#If true, matching entities are prevented from spawning.\nblockEntitiesEnabled = true"));
        // Nothing is blocked by default, so a natural zombie joins.
        expect("spawn minecraft:zombie natural", "added; 1 minecraft:zombie in minecraft:overworld");

        reload("blockedEntities = [\"minecraft:zombie\", \"minecraft:creeper|biomes=plains\"]",
                "inventoryCleanupIntervalTicks = 0", "blockBabyVariants = true");
        // The count stays 1: reloading blocks new zombies but leaves the one already added.
        expect("spawn minecraft:zombie natural", "cancelled at finalize; 1 minecraft:zombie in minecraft:overworld");
        // A rule with a biomes clause is dropped whole, with one warning, so creepers are not
        // blocked.
        expect("spawn minecraft:creeper natural", "added; 1 minecraft:creeper in minecraft:overworld");
        assertEquals(1, logged("Ignoring unsupported entity rule clause: minecraft:creeper|biomes=plains").size());
        // An interval of 0 is refused; the mod logs the key and writes 10 back into the file.
        assertEquals(1, logged("Incorrect key inventoryCleanupIntervalTicks").size());
        assertTrue(Files.readString(CONFIG).contains("inventoryCleanupIntervalTicks = 10"));

        // Stopped here so the state after unload can be read; clearing server keeps stopServer
        // from stopping it again.
        run("stop");
        server = null;
        // Unload empties the block rules, yet blockBabyVariants read after stop is still the
        // reloaded true.
        assertNull(NtmConfigState.rules().findMatchingRule(Identifier.parse("minecraft:zombie")));
        assertTrue(NtmConfigState.blockBabyVariants());
    }

    @Test
    void validatorsRefuseOutOfRangeMultipliersAndBlankEntriesAndKeepPrefixRules() throws IOException {
        start("naturalSpawnWeightMultipliers = [\"minecraft:zombie*=0\", \"minecraft:pig=10\"]",
                "customSpawnChanceMultipliers = [\"minecraft:zombie=1.5\"]",
                "blockedEntities = [\"minecraft:creeper\", \" \"]");
        String file = Files.readString(CONFIG);
        // Both weight rules pass: a prefix rule with 0 and a multiplier of 10 are in range.
        assertTrue(file.contains("naturalSpawnWeightMultipliers = [\"minecraft:zombie*=0\", \"minecraft:pig=10\"]"));
        // A custom chance above 1, here 1.5, makes the whole list be written back empty.
        assertTrue(file.contains("customSpawnChanceMultipliers = []"));
        // One blank entry also empties the whole list, dropping the valid creeper rule with it.
        assertTrue(file.contains("blockedEntities = []"));
        // The prefix weight rule zombie* with 0 cancels a natural zombie_villager.
        expect("spawn minecraft:zombie_villager natural", "cancelled at finalize; 0 minecraft:zombie_villager in minecraft:overworld");

        reload("naturalSpawnWeightMultipliers = [\"minecraft:zombie=10.5\"]", "customSpawnChanceMultipliers = [\"othermod:*=1\"]");
        file = Files.readString(CONFIG);
        // 10.5 is above the natural weight range, so that list is emptied too.
        assertTrue(file.contains("naturalSpawnWeightMultipliers = []"));
        assertTrue(file.contains("customSpawnChanceMultipliers = [\"othermod:*=1\"]"));
    }
}
