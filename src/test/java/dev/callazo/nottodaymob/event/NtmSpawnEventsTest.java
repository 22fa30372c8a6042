/*
 * Drives mob spawns through the server's spawn command and checks each printed outcome. The
 * outcome names where the mod acted (cancelled at finalize, removed on join, or added) and gives
 * the count of that type now in the dimension. The tests cover block rules across spawn reasons
 * and dimensions, baby rules, natural weight multipliers and their clones, and custom chance
 * multipliers. Each test starts from a fresh world and config.
 */
package dev.callazo.nottodaymob.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.nottodaymob.ServerTest;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.junit.jupiter.api.Test;

class NtmSpawnEventsTest extends ServerTest {
    @Test
    void blocksMatchingMobsWhateverTheirSpawnReason() {
        start("blockedEntities = [\"minecraft:zombie\", \"othermod:*\", \"minecraft:*guardian\", \"minecraft:cave*\","
                + " \"minecraft:skeleton|dimensions=minecraft:the_nether\"]");
        // Block rules ignore the spawn reason: spawner, command, natural and spawn egg spawns are
        // all cancelled at finalize when a rule matches.
        expect("spawn minecraft:zombie spawner", "cancelled at finalize; 0 minecraft:zombie in minecraft:overworld");
        expect("spawn othermod:raider command", "cancelled at finalize; 0 othermod:raider in minecraft:overworld");
        expect("spawn minecraft:elder_guardian natural", "cancelled at finalize; 0 minecraft:elder_guardian in minecraft:overworld");
        expect("spawn minecraft:cave_spider spawn_egg", "cancelled at finalize; 0 minecraft:cave_spider in minecraft:overworld");
        // No rule covers spider; the prefix rule cave* needs the id to start with cave.
        expect("spawn minecraft:spider natural", "added; 1 minecraft:spider in minecraft:overworld");
        // The skeleton rule is scoped to the nether, so the same spawn in the overworld next is
        // added.
        expect("spawn minecraft:skeleton event in minecraft:the_nether", "cancelled at finalize; 0 minecraft:skeleton in minecraft:the_nether");
        expect("spawn minecraft:skeleton event", "added; 1 minecraft:skeleton in minecraft:overworld");
    }

    @Test
    void blocksBabiesByBabyRulesOrByBlockBabyVariantsAtFinalizeAndAtJoin() {
        start("blockedEntities = [\"minecraft:zombie\"]", "blockedBabyEntities = [\"minecraft:cow\"]");
        // A baby rule cancels only babies; the adult cow next is added.
        expect("spawn minecraft:cow natural baby", "cancelled at finalize; 0 minecraft:cow in minecraft:overworld");
        expect("spawn minecraft:cow natural", "added; 1 minecraft:cow in minecraft:overworld");
        // Breeding babies are caught when they join rather than at finalize; the count of 1 is the
        // adult from before.
        expect("spawn minecraft:cow breeding baby", "removed on join; 1 minecraft:cow in minecraft:overworld");
        // Without blockBabyVariants, a blocked mob's babies are allowed, so both baby zombies are
        // added.
        expect("spawn minecraft:zombie natural baby", "added; 1 minecraft:zombie in minecraft:overworld");
        expect("spawn minecraft:zombie breeding baby", "added; 2 minecraft:zombie in minecraft:overworld");

        reload("blockedEntities = [\"minecraft:zombie\"]", "blockBabyVariants = true");
        // With blockBabyVariants on, the zombie rule also stops babies; the count stays at the two
        // added before reload.
        expect("spawn minecraft:zombie natural baby", "cancelled at finalize; 2 minecraft:zombie in minecraft:overworld");
        expect("spawn minecraft:zombie breeding baby", "removed on join; 2 minecraft:zombie in minecraft:overworld");
    }

    @Test
    void weightsNaturalSpawnsOnly() {
        start("naturalSpawnWeightMultipliers = [\"minecraft:zombie=0\", \"minecraft:pig=3\", \"minecraft:cow=0.5\"]");
        // Weight 0 cancels natural zombies, but the spawner zombie next is added, as weights act
        // on natural spawns only.
        expect("spawn minecraft:zombie natural", "cancelled at finalize; 0 minecraft:zombie in minecraft:overworld");
        expect("spawn minecraft:zombie spawner", "added; 1 minecraft:zombie in minecraft:overworld");
        // Weight 3 adds two extra pigs to the one spawned, giving 3.
        expect("spawn minecraft:pig natural", "added; 3 minecraft:pig in minecraft:overworld");
        // With weight 0.5, about 20 of 40 natural cows should be cancelled; accepting 11 to 29
        // leaves room for the random rolls.
        int cancelled = 0;
        for (int i = 0; i < 40; i++) {
            cancelled += run("spawn minecraft:cow natural").startsWith("cancelled") ? 1 : 0;
        }
        assertTrue(cancelled > 10 && cancelled < 30, "cancelled " + cancelled + " of 40");
    }

    @Test
    void aWeightCloneIsSkippedOnceAtFinalize() {
        start("naturalSpawnWeightMultipliers = [\"minecraft:pig=2\"]");
        // Weight 2 adds one clone, giving 2 pigs; the clone carries NotTodayMobWeightClone in its
        // persistent data.
        expect("spawn minecraft:pig natural", "added; 2 minecraft:pig in minecraft:overworld");
        ServerLevel level = server.overworld();
        Mob clone = (Mob) level.getEntities().stream()
                .filter(entity -> entity.getPersistentData().contains("NotTodayMobWeightClone")).findFirst().orElseThrow();
        // Blocking pigs after the clone exists checks whether the clone's next finalize still gets
        // through.
        reload("blockedEntities = [\"minecraft:pig\"]");

        // The clone's first finalize is not cancelled despite the pig rule, but its second is, so
        // the skip is used once.
        assertFalse(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(clone, EntitySpawnReason.NATURAL)).isSpawnCancelled());
        assertTrue(NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(clone, EntitySpawnReason.NATURAL)).isSpawnCancelled());
        // Posting finalize events neither adds nor removes entities, so the count stays 2.
        assertEquals(2, level.getEntities().stream().map(Entity::getType).filter(clone.getType()::equals).count());
    }

    @Test
    void customChanceRemovesEventAndTriggeredSpawnsThatLoseTheirRoll() {
        start("customSpawnChanceMultipliers = [\"minecraft:zombie=0.0\", \"minecraft:husk=1.0\"]");
        // Chance 0.0 removes event and triggered zombies on join, while natural and spawner
        // zombies below are kept, and husk at 1.0 stays.
        expect("spawn minecraft:zombie event", "removed on join; 0 minecraft:zombie in minecraft:overworld");
        expect("spawn minecraft:zombie triggered", "removed on join; 0 minecraft:zombie in minecraft:overworld");
        expect("spawn minecraft:zombie natural", "added; 1 minecraft:zombie in minecraft:overworld");
        expect("spawn minecraft:zombie spawner", "added; 2 minecraft:zombie in minecraft:overworld");
        expect("spawn minecraft:husk event", "added; 1 minecraft:husk in minecraft:overworld");
    }
}
