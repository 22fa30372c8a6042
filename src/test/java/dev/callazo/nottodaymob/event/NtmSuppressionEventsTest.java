/*
 * Checks how spawners and spawn eggs of blocked mobs are kept out of play. Spawner blocks are
 * removed before they break, item use is refused, and blocked items are taken from drops.
 * Inventories are scrubbed on an interval, and item entities are removed as they enter the world.
 * Reloading with a switch turned off shows that its part stops.
 */
package dev.callazo.nottodaymob.event;

import dev.callazo.nottodaymob.ServerTest;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class NtmSuppressionEventsTest extends ServerTest {
    private static final String BLOCK_ZOMBIES = "blockedEntities = [\"minecraft:zombie\"]";

    @Test
    void breakingASpawnerOfABlockedMobRemovesIt() {
        // Worldgen removal is off so the zombie spawner stays until it is broken.
        start(BLOCK_ZOMBIES, "worldgenSpawnerRemoval = false");
        expect("chunk 0 0 minecraft:zombie minecraft:pig", "spawners at 0 40 0, 1 40 0");
        // The zombie spawner is removed before the break happens; the pig spawner next breaks
        // normally.
        expect("break 0 40 0", "gone before the break, now minecraft:air");
        expect("break 1 40 0", "broken, now minecraft:air");
    }

    @Test
    void usingBlockedEggsAndSpawnerItemsFails() {
        start(BLOCK_ZOMBIES);
        // The four gives fill slots 0 to 3 in this order, which the use commands below refer to.
        run("give minecraft:zombie_spawn_egg");
        run("give minecraft:pig_spawn_egg");
        run("give minecraft:spawner=minecraft:zombie");
        run("give minecraft:spawner=minecraft:pig");
        expect("use 0", "failed (FAIL)");
        expect("use 1", "spawn egg: added");
        // A zombie spawner item fails both when placed on a block and when used in the air.
        expect("useon 2 0 64 0", "failed (FAIL)");
        expect("use 2", "failed (FAIL)");
        expect("useon 3 0 64 0", "used");

        reload(BLOCK_ZOMBIES, "suppressBlockedEntitySpawnEggs = false", "suppressBlockedEntitySpawners = false");
        // With suppression off, the egg is used, but the spawn is still cancelled at finalize by
        // the block rule.
        expect("use 0", "spawn egg: cancelled at finalize");
        expect("useon 2 0 64 0", "used");
    }

    @Test
    void blockedEggsAndSpawnerItemsAreTakenFromDrops() {
        start(BLOCK_ZOMBIES, "cleanupDroppedItems = false");
        // The zombie egg and spawner are taken from the pig's drops even with cleanupDroppedItems
        // off, so drop filtering does not depend on that switch.
        expect("kill minecraft:pig minecraft:rotten_flesh minecraft:zombie_spawn_egg minecraft:spawner=minecraft:zombie minecraft:pig_spawn_egg",
                "on the ground: minecraft:rotten_flesh, minecraft:pig_spawn_egg");
    }

    @Test
    void inventoriesAndTheCursorAreScrubbedEveryInterval() {
        start(BLOCK_ZOMBIES);
        run("give minecraft:zombie_spawn_egg");
        run("give minecraft:rotten_flesh");
        server.getPlayer().containerMenu.setCarried(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:zombie_spawn_egg"))));
        // After 9 ticks nothing is scrubbed; the tenth tick clears the zombie egg from slot 0 and
        // the cursor and leaves rotten flesh in slot 1.
        run("tick 9");
        expect("inventory", "slot 0: minecraft:zombie_spawn_egg, slot 1: minecraft:rotten_flesh; carried: minecraft:zombie_spawn_egg");
        run("tick");
        expect("inventory", "slot 1: minecraft:rotten_flesh; carried: nothing");
    }

    @Test
    void blockedItemEntitiesAreRemovedAsTheyEnterTheWorld() {
        start(BLOCK_ZOMBIES);
        expect("drop minecraft:spawner=minecraft:zombie", "not on the ground");
        expect("drop minecraft:zombie_spawn_egg", "not on the ground");
        expect("drop minecraft:pig_spawn_egg", "on the ground");
        // With cleanupDroppedItems off, a dropped zombie egg stays on the ground.
        reload(BLOCK_ZOMBIES, "cleanupDroppedItems = false");
        expect("drop minecraft:zombie_spawn_egg", "on the ground");
    }
}
