/*
 * Checks how spawners of blocked mobs in loaded chunks are queued and then, one per tick, given a
 * replacement mob or removed. The chunk command places spawners along y 40 from the chunk's first
 * x upward, so chunk 1 starts at x 16.
 */
package dev.callazo.nottodaymob.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.nottodaymob.ServerTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

class NtmWorldgenEventsTest extends ServerTest {
    private static final String BLOCKED = "blockedEntities = [\"minecraft:zombie\", \"minecraft:husk\"]";
    private static final BlockPos POS = new BlockPos(0, 40, 0);

    @Test
    void blockedSpawnersGetTheFirstUnblockedReplacementOneATickOrAreRemoved() {
        // Husk is blocked too, so the first unblocked replacement is skeleton.
        start(BLOCKED, "worldgenSpawnerReplacements = [\"minecraft:husk\", \"minecraft:skeleton\"]");
        run("chunk 0 0 minecraft:zombie minecraft:zombie minecraft:pig");
        run("tick");
        // Only the first queued spawner is handled this tick, so the second still holds a zombie.
        expect("block 0 40 0", "minecraft:spawner minecraft:skeleton");
        expect("block 1 40 0", "minecraft:spawner minecraft:zombie");
        run("tick");
        expect("block 1 40 0", "minecraft:spawner minecraft:skeleton");
        // The pig spawner is not blocked and is left unchanged.
        expect("block 2 40 0", "minecraft:spawner minecraft:pig");

        // The only replacement is blocked, so the end spawner is removed to air.
        reload(BLOCKED, "worldgenSpawnerReplacements = [\"minecraft:husk\"]");
        run("chunk 1 0 in minecraft:the_end minecraft:husk");
        run("tick");
        expect("block 16 40 0 in minecraft:the_end", "minecraft:air");
    }

    @Test
    void turningRemovalOffDropsTheQueue() {
        start(BLOCKED);
        run("chunk 0 0 minecraft:zombie");
        // Turning removal off while a spawner is queued drops it from the queue, and turning it
        // back on does not restore it, so the zombie spawner stays.
        reload(BLOCKED, "worldgenSpawnerRemoval = false");
        run("tick");
        reload(BLOCKED);
        run("tick");
        expect("block 0 40 0", "minecraft:spawner minecraft:zombie");
    }

    @Test
    void aReloadedChunkIsNotQueuedTwice() {
        start(BLOCKED);
        run("chunk 0 0 minecraft:zombie");
        run("chunk 0 0 minecraft:zombie minecraft:zombie");
        // Had the second load queued 0 40 0 again, the second tick would go to it and 1 40 0 would
        // still hold a spawner.
        run("tick 2");
        expect("block 1 40 0", "minecraft:air");
    }

    @Test
    void aSpawnerNoLongerBlockedOrInAMissingDimensionIsLeftAlone() {
        start(BLOCKED);
        // A level the server does not hold, built by hand so that its chunk load event queues a
        // zombie spawner there.
        ServerLevel gone = new ServerLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse("test:gone")), 0);
        LevelChunk chunk = new LevelChunk(gone, new ChunkPos(0, 0));
        gone.loadChunk(chunk);
        gone.setBlock(POS, Blocks.SPAWNER.defaultBlockState(), 3);
        SpawnerBlockEntity spawner = new SpawnerBlockEntity(POS);
        gone.setBlockEntity(spawner);
        spawner.setEntityId(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("minecraft:zombie")), gone.getRandom());
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        run("chunk 0 0 minecraft:husk");
        // Only zombies stay blocked, so the queued husk spawner no longer matches.
        reload("blockedEntities = [\"minecraft:zombie\"]");
        run("tick 2");
        // The spawner in the unknown dimension is left as it was, as is the husk spawner.
        assertTrue(gone.getBlockState(POS).is(Blocks.SPAWNER));
        expect("block 0 40 0", "minecraft:spawner minecraft:husk");
    }
}
