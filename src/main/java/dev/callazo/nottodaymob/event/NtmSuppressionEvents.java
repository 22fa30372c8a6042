/*
 * Removes items and blocks tied to entities matched by the block rules. shouldSuppressStack is the
 * shared test: a stack is suppressed if it is a spawn egg for a matched entity type, with egg
 * suppression on, or a spawner item whose block entity data names a matched entity, with spawner
 * suppression on. The test is applied to right-click use, which is cancelled with FAIL, to mob
 * drops, to item entities joining the level, and to a periodic scan of each player's inventory and
 * cursor stack. Breaking a spawner whose entity matches removes the block directly. Entity ids are
 * read from saved spawner NBT, trying SpawnData, then SpawnPotentials, across several key layouts.
 */
package dev.callazo.nottodaymob.event;

import dev.callazo.nottodaymob.config.NtmConfigState;
import dev.callazo.nottodaymob.stats.NtmStats;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Suppresses blocked spawners, blocked spawn eggs, forbidden drops, and
 * inventory stacks tied to blocked entities.
 */
public final class NtmSuppressionEvents {
    private NtmSuppressionEvents() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        if (!NtmConfigState.suppressBlockedEntitySpawners()) return;
        if (!(event.getState().getBlock() instanceof SpawnerBlock)) return;

        LevelAccessor levelAccessor = event.getLevel();
        BlockPos pos = event.getPos();
        BlockEntity blockEntity = levelAccessor.getBlockEntity(pos);
        if (!(blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity)) return;

        // For a placed spawner only the first readable id is checked: SpawnData, or else the first
        // SpawnPotentials entry that has one.
        Identifier entityId = extractSpawnerEntityId(spawnerBlockEntity);
        if (entityId == null) return;

        ResourceKey<Level> dimension = levelAccessor instanceof Level level ? level.dimension() : null;
        if (!NtmConfigState.rules().matches(entityId, dimension)) return;

        // The block is removed here directly; the break event itself is not cancelled.
        levelAccessor.removeBlock(pos, false);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // An interval of 0 or less disables it.
        int interval = NtmConfigState.inventoryCleanupIntervalTicks();
        // Each player runs on its own tickCount, so with an interval of 200 a player is scrubbed
        // on ticks 200, 400 and so on of their own lifetime.
        if (interval <= 0 || player.tickCount % interval != 0) {
            return;
        }

        scrubPlayerInventory(player);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        // This toggle only enables the check; the egg and spawner toggles still decide inside
        // shouldSuppressStack what counts as forbidden.
        if (!NtmConfigState.cleanupForbiddenDroppedItems()) {
            return;
        }

        if (!(event.getEntity() instanceof ItemEntity itemEntity)) {
            return;
        }

        if (!shouldSuppressStack(itemEntity.getItem(), event.getLevel().dimension())) {
            return;
        }

        itemEntity.discard();
        event.setCanceled(true);
        NtmStats.recordCleanedDroppedStack();
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // With both toggles off, shouldSuppressStack can never return true, so the scan over the
        // drops is skipped.
        if (!NtmConfigState.suppressBlockedEntitySpawnEggs() && !NtmConfigState.suppressBlockedEntitySpawners()) {
            return;
        }

        ResourceKey<Level> dimension = event.getEntity().level().dimension();
        Iterator<ItemEntity> iterator = event.getDrops().iterator();
        while (iterator.hasNext()) {
            ItemEntity itemEntity = iterator.next();
            if (shouldSuppressStack(itemEntity.getItem(), dimension)) {
                // Removing through the iterator lets entries be dropped while the list is being
                // walked.
                iterator.remove();
                NtmStats.recordSuppressedDropStack();
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (!shouldSuppressStack(stack, event.getLevel().dimension())) {
            return;
        }

        recordSuppressedUse(stack);
        event.setCancellationResult(InteractionResult.FAIL);
        event.setCanceled(true);
    }

    /**
     * Covers using the item on a block, which is a separate event from using it in the air; both
     * paths fail the interaction in the same way.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!shouldSuppressStack(stack, event.getLevel().dimension())) {
            return;
        }

        recordSuppressedUse(stack);
        event.setCancellationResult(InteractionResult.FAIL);
        event.setCanceled(true);
    }

    /**
     * Checks every slot up to getContainerSize as well as the stack held on the cursor.
     * broadcastChanges runs only when something was cleared, so the open menu resyncs only when
     * needed.
     */
    private static void scrubPlayerInventory(Player player) {
        boolean changed = false;
        ResourceKey<Level> dimension = player.level().dimension();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || !shouldSuppressStack(stack, dimension)) {
                continue;
            }

            player.getInventory().setItem(i, ItemStack.EMPTY);
            changed = true;
            NtmStats.recordCleanedInventoryStack();
        }

        ItemStack carried = player.containerMenu.getCarried();
        if (!carried.isEmpty() && shouldSuppressStack(carried, dimension)) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
            changed = true;
            NtmStats.recordCleanedInventoryStack();
        }

        if (changed) {
            player.containerMenu.broadcastChanges();
        }
    }

    private static boolean shouldSuppressStack(ItemStack stack, ResourceKey<Level> dimension) {
        return isBlockedSpawnEgg(stack, dimension) || isBlockedSpawnerStack(stack, dimension);
    }

    /**
     * Picks the counter from the item kind; a stack that is neither a spawn egg nor a spawner
     * block item is not counted.
     */
    private static void recordSuppressedUse(ItemStack stack) {
        if (stack.getItem() instanceof SpawnEggItem) {
            NtmStats.recordBlockedSpawnEggUse();
            return;
        }

        if (stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == Blocks.SPAWNER) {
            NtmStats.recordBlockedSpawnerUse();
        }
    }

    private static boolean isBlockedSpawnEgg(ItemStack stack, ResourceKey<Level> dimension) {
        if (!NtmConfigState.suppressBlockedEntitySpawnEggs()) {
            return false;
        }

        if (!(stack.getItem() instanceof SpawnEggItem)) {
            return false;
        }

        // A null type never matches, so eggs without a resolvable entity pass.
        EntityType<?> entityType = SpawnEggItem.getType(stack);
        return entityType != null && NtmConfigState.rules().matches(BuiltInRegistries.ENTITY_TYPE.getKey(entityType), dimension);
    }

    private static boolean isBlockedSpawnerStack(ItemStack stack, ResourceKey<Level> dimension) {
        if (!NtmConfigState.suppressBlockedEntitySpawners()) {
            return false;
        }

        if (!(stack.getItem() instanceof BlockItem blockItem) || blockItem.getBlock() != Blocks.SPAWNER) {
            return false;
        }

        TypedEntityData<BlockEntityType<?>> blockEntityData =
                stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (blockEntityData == null) {
            return false;
        }

        // Works on a copy of the component's tag, so reading it cannot alter the stack's data.
        return hasBlockedSpawnerEntity(blockEntityData.getUnsafe().copy(), dimension);
    }

    /**
     * Unlike the block-entity lookup, this checks SpawnData and then every SpawnPotentials entry.
     * It returns true on the first match, so one matching potential among several is enough to
     * block the stack.
     */
    public static boolean hasBlockedSpawnerEntity(CompoundTag tag, ResourceKey<Level> dimension) {
        Identifier spawnDataId = extractSpawnerEntityId(tag.getCompound("SpawnData").orElse(null));
        if (spawnDataId != null && NtmConfigState.rules().matches(spawnDataId, dimension)) {
            return true;
        }

        if (tag.get("SpawnPotentials") instanceof ListTag potentials) {
            for (Tag entryTag : potentials) {
                if (entryTag instanceof CompoundTag entry) {
                    Identifier id = extractSpawnerPotentialEntityId(entry);
                    if (id != null && NtmConfigState.rules().matches(id, dimension)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The entry's "data" compound is tried first; if no id is found there, the entry itself is
     * read with the same rules.
     */
    public static Identifier extractSpawnerPotentialEntityId(CompoundTag potential) {
        CompoundTag data = potential.getCompound("data").orElse(null);
        if (data != null) {
            Identifier id = extractSpawnerEntityId(data);
            if (id != null) {
                return id;
            }
        }

        return extractSpawnerEntityId(potential);
    }

    /**
     * Returns null for a null or empty tag. Otherwise it tries the "entity" compound, then
     * "Entity", then a top-level "id". Nested ids are accepted whenever they parse, but a
     * top-level id must also be a registered entity type.
     */
    public static Identifier extractSpawnerEntityId(CompoundTag root) {
        if (root == null || root.isEmpty()) {
            return null;
        }

        CompoundTag entity = root.getCompoundOrEmpty("entity");
        if (!entity.isEmpty()) {
            Identifier id = Identifier.tryParse(entity.getStringOr("id", ""));
            if (id != null) {
                return id;
            }
        }

        entity = root.getCompoundOrEmpty("Entity");
        if (!entity.isEmpty()) {
            Identifier id = Identifier.tryParse(entity.getStringOr("id", ""));
            if (id != null) {
                return id;
            }
        }

        Identifier directId = Identifier.tryParse(root.getStringOr("id", ""));
        return directId != null && BuiltInRegistries.ENTITY_TYPE.containsKey(directId) ? directId : null;
    }

    /**
     * Returns null when the spawner has no level, since its saved data needs the level's registry
     * access.
     */
    public static Identifier extractSpawnerEntityId(SpawnerBlockEntity spawner) {
        Level level = spawner.getLevel();
        if (level == null) {
            return null;
        }

        CompoundTag tag = spawner.saveWithoutMetadata(level.registryAccess());
        Identifier spawnDataId = extractSpawnerEntityId(tag.getCompoundOrEmpty("SpawnData"));
        if (spawnDataId != null) {
            return spawnDataId;
        }

        if (!tag.contains("SpawnPotentials")) {
            return null;
        }

        ListTag potentials = tag.getListOrEmpty("SpawnPotentials");
        for (Tag entryTag : potentials) {
            if (entryTag instanceof CompoundTag entry) {
                Identifier id = extractSpawnerPotentialEntityId(entry);
                if (id != null) {
                    return id;
                }
            }
        }

        return null;
    }

}
