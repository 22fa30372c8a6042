/*
 * Removes or retargets world-generated mob spawners whose entity matches the configured block
 * rules. The chunk-load handler scans each loaded chunk's block entities and queues matching
 * spawner positions, keyed by dimension. The post-tick handler then drains a bounded number of
 * entries each tick and re-checks each one before replacing its entity or deleting the block.
 * PENDING keeps the order and QUEUED prevents duplicates, so the two must always be changed
 * together. A tick counter, advanced in the pre-tick handler, times the stats reports, and server
 * start and stop reset the counter and the stats.
 */
package dev.callazo.nottodaymob.event;

import dev.callazo.nottodaymob.config.NtmConfigState;
import dev.callazo.nottodaymob.core.NtmDefaults;
import dev.callazo.nottodaymob.stats.NtmStats;
import dev.callazo.nottodaymob.util.LogHandler;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Handles worldgen spawner removal logic.
 */
public final class NtmWorldgenEvents {
    /**
     * First-in-first-out order of spawners awaiting handling; each entry is also held in QUEUED
     * until it is polled.
     */
    private static final Queue<QueuedSpawner> PENDING = new ArrayDeque<>();
    /**
     * Mirrors PENDING for fast duplicate checks, so a spawner seen again when its chunk reloads is
     * not queued twice; lookups rely on record equality of dimension and position.
     */
    private static final Set<QueuedSpawner> QUEUED = new HashSet<>();
    /**
     * Incremented in the pre-tick handler before the post-tick handler reads it, so the first
     * post-tick of a run sees 1.
     */
    private static long serverTickCounter = 0L;

    private NtmWorldgenEvents() {
    }

    /**
     * Resets the counter and stats only; the queues are emptied when the server stops instead.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        serverTickCounter = 0L;
        NtmStats.resetAll();
    }

    /**
     * Emptying both queues here stops positions from one server run from being processed by the
     * next run in the same process.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        serverTickCounter = 0L;
        PENDING.clear();
        QUEUED.clear();
        NtmStats.resetAll();
    }

    /**
     * Only queues work and never edits the chunk; block changes are deferred to the tick handler,
     * which also limits how many happen per tick.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!NtmConfigState.worldgenSpawnerRemoval()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        ResourceKey<Level> dimension = level.dimension();
        LevelChunk chunk = event.getChunk();
        ChunkPos chunkPos = chunk.getPos();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (!(blockEntity instanceof SpawnerBlockEntity spawner)) {
                continue;
            }
            // The id is logged before the null check so that spawners with no readable entity
            // still appear in debug output.
            Identifier entityId = NtmSuppressionEvents.extractSpawnerEntityId(spawner);
            BlockPos pos = spawner.getBlockPos();
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, "Spawner encountered: " + entityId
                    + " pos=" + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " chunk=" + chunkPos.x() + "," + chunkPos.z()
                    + " dim=" + dimension);
            if (entityId == null) {
                continue;
            }
            if (!NtmConfigState.rules().matches(entityId, dimension)) {
                continue;
            }

            // immutable() keeps the key fixed if the position object is mutable; a key that
            // changed after insertion would be lost to hash lookups in QUEUED.
            QueuedSpawner queuedSpawner = new QueuedSpawner(dimension, pos.immutable());
            // A false return means this dimension and position is already waiting, so it is not
            // added to PENDING a second time.
            if (!QUEUED.add(queuedSpawner)) {
                continue;
            }
            PENDING.add(queuedSpawner);
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, "Queued blocked spawner for removal: " + entityId
                    + " pos=" + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " chunk=" + chunkPos.x() + "," + chunkPos.z()
                    + " dim=" + dimension);
        }
    }

    @SubscribeEvent
    public static void onServerTickPre(ServerTickEvent.Pre event) {
        serverTickCounter++;
    }

    @SubscribeEvent
    public static void onServerTickPost(ServerTickEvent.Post event) {
        if (NtmConfigState.enableStatsLogging()) {
            int statsInterval = NtmConfigState.statsLoggingIntervalTicks();
            // A non-positive interval disables the report. For example, with an interval of 1200 a
            // report is logged when the counter reaches 1200, 2400 and so on.
            if (statsInterval > 0 && serverTickCounter % statsInterval == 0L) {
                NtmStats.logIntervalReport(statsInterval);
            }
        }

        // Turning the feature off drops all pending work, so after it is re-enabled only chunks
        // that load later are queued.
        if (!NtmConfigState.worldgenSpawnerRemoval()) {
            if (!PENDING.isEmpty() || !QUEUED.isEmpty()) {
                PENDING.clear();
                QUEUED.clear();
            }
            return;
        }

        // Snapshot taken before polling so that the per-entry and summary logs can show how the
        // queue shrank.
        int queueBefore = PENDING.size();
        int processedThisCall = 0;
        MinecraftServer server = event.getServer();
        // At most one queued spawner is handled per tick
        for (int i = 0; i < NtmDefaults.WORLDGEN_SPAWNER_REMOVALS_PER_TICK; i++) {
            QueuedSpawner queuedSpawner = PENDING.poll();
            if (queuedSpawner == null) {
                break;
            }
            // The entry leaves QUEUED as soon as it is polled, so a later chunk load can queue the
            // same spawner again even if this attempt skips it.
            QUEUED.remove(queuedSpawner);
            processedThisCall++;
            processQueuedSpawner(server, queuedSpawner, serverTickCounter, queueBefore, processedThisCall, PENDING.size());
        }
        // Keeps idle ticks out of the debug log.
        if (queueBefore > 0 || processedThisCall > 0) {
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, "Spawner removal tick summary: tick=" + serverTickCounter
                    + " queueBefore=" + queueBefore
                    + " processedThisCall=" + processedThisCall
                    + " queueAfter=" + PENDING.size());
        }
    }

    /**
     * Re-validates the entry because the world or the config may have changed since it was queued.
     * The checks are: the dimension exists, the position is loaded, the block is a spawner, its
     * block entity is a spawner, and its entity is still blocked. Any failed check drops the entry
     * without re-queuing it. If a replacement is configured it is used instead of removal.
     */
    private static void processQueuedSpawner(MinecraftServer server, QueuedSpawner queuedSpawner,
                                             long tick, int queueBefore, int processedThisCall, int queueAfterPoll) {
        ServerLevel level = server.getLevel(queuedSpawner.dimension());
        if (level == null) {
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, removalPrefix() + ": tick=" + tick
                    + " queueBefore=" + queueBefore
                    + " processedThisCall=" + processedThisCall
                    + " queueAfterPoll=" + queueAfterPoll
                    + " skipped missing dimension pos="
                    + queuedSpawner.pos().getX() + "," + queuedSpawner.pos().getY() + "," + queuedSpawner.pos().getZ()
                    + " dim=" + queuedSpawner.dimension());
            return;
        }

        BlockPos pos = queuedSpawner.pos();
        // Skipping unloaded positions avoids loading chunks from the tick loop; if the spawner is
        // still blocked, it is queued again when its chunk next loads.
        if (!level.isLoaded(pos)) {
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, removalPrefix() + ": tick=" + tick
                    + " queueBefore=" + queueBefore
                    + " processedThisCall=" + processedThisCall
                    + " queueAfterPoll=" + queueAfterPoll
                    + " skipped unloaded position pos="
                    + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " dim=" + queuedSpawner.dimension());
            return;
        }

        if (!level.getBlockState(pos).is(Blocks.SPAWNER)) {
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, removalPrefix() + ": tick=" + tick
                    + " queueBefore=" + queueBefore
                    + " processedThisCall=" + processedThisCall
                    + " queueAfterPoll=" + queueAfterPoll
                    + " spawner no longer present pos="
                    + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " dim=" + queuedSpawner.dimension());
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof SpawnerBlockEntity spawner)) {
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, removalPrefix() + ": tick=" + tick
                    + " queueBefore=" + queueBefore
                    + " processedThisCall=" + processedThisCall
                    + " queueAfterPoll=" + queueAfterPoll
                    + " block entity no longer a spawner pos="
                    + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " dim=" + queuedSpawner.dimension());
            return;
        }

        Identifier entityId = NtmSuppressionEvents.extractSpawnerEntityId(spawner);
        // Rules are checked again here because they may have changed while the entry waited.
        if (entityId == null || !NtmConfigState.rules().matches(entityId, queuedSpawner.dimension())) {
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, removalPrefix() + ": tick=" + tick
                    + " queueBefore=" + queueBefore
                    + " processedThisCall=" + processedThisCall
                    + " queueAfterPoll=" + queueAfterPoll
                    + " spawner no longer blocked pos="
                    + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " dim=" + queuedSpawner.dimension()
                    + " entity=" + entityId);
            return;
        }

        // When a replacement exists, a failed replacement leaves the spawner untouched; the method
        // returns before the removal path either way.
        Identifier replacementId = findReplacementEntityId(queuedSpawner.dimension());
        if (replacementId != null) {
            boolean replaced = replaceSpawnerEntity(spawner, replacementId);
            if (replaced) {
                NtmStats.recordWorldgenSpawnerReplaced(entityId);
            }
            LogHandler.dbg(LogHandler.DebugCat.WORLGEN, replacementPrefix() + ": tick=" + tick
                    + " queueBefore=" + queueBefore
                    + " processedThisCall=" + processedThisCall
                    + " queueAfterPoll=" + queueAfterPoll
                    + (replaced ? " replaced blocked spawner pos=" : " failed to replace blocked spawner pos=")
                    + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " dim=" + queuedSpawner.dimension()
                    + " from=" + entityId
                    + " to=" + replacementId);
            return;
        }

        // Flag 3 combines the standard block-update flags that notify neighbours and send the
        // change to clients.
        boolean removed = level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (removed) {
            NtmStats.recordWorldgenSpawnerRemoved(entityId);
        }
        LogHandler.dbg(LogHandler.DebugCat.WORLGEN, removalPrefix() + ": tick=" + tick
                + " queueBefore=" + queueBefore
                + " processedThisCall=" + processedThisCall
                + " queueAfterPoll=" + queueAfterPoll
                + (removed ? " removed blocked spawner pos=" : " failed to remove blocked spawner pos=")
                + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                + " dim=" + queuedSpawner.dimension()
                + " entity=" + entityId);
    }

    /**
     * Passes the block rules and the dimension to the replacement rules. A null result sends the
     * caller down the removal path.
     */
    private static Identifier findReplacementEntityId(ResourceKey<Level> dimension) {
        return NtmConfigState.worldgenSpawnerReplacementRules()
                .firstUnblockedReplacement(NtmConfigState.rules(), dimension);
    }

    /**
     * Returns false, leaving the spawner unchanged, when the block entity has no level or the id
     * is not a registered entity type.
     */
    private static boolean replaceSpawnerEntity(SpawnerBlockEntity spawner, Identifier replacementId) {
        Level level = spawner.getLevel();
        if (level == null) {
            return false;
        }
        // Checked before getValue so that an unknown id is rejected rather than looked up.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(replacementId)) {
            return false;
        }

        EntityType<?> replacementType = BuiltInRegistries.ENTITY_TYPE.getValue(replacementId);
        // Runtime failures while changing the entity become false, so one bad spawner does not
        // abort the rest of the tick's queue.
        try {
            spawner.setEntityId(replacementType, level.getRandom());
            spawner.setChanged();
            // Passing the same state as both old and new re-sends the block to clients so they see
            // the new spawner entity.
            level.sendBlockUpdated(spawner.getBlockPos(), spawner.getBlockState(), spawner.getBlockState(), 3);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static String removalPrefix() {
        return "Spawner removal";
    }

    private static String replacementPrefix() {
        return "Spawner replacement";
    }

    /**
     * Queue key. Equality and hashing come from both components, so the same position in two
     * dimensions counts as two entries.
     */
    private record QueuedSpawner(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
