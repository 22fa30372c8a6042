// Stand-in for NeoForge's events posted when a player right-clicks with an item; cancelling stops the use.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final ItemStack stack;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, ItemStack stack) {
        this.player = player;
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public Level getLevel() {
        return player.level();
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, ItemStack stack) {
            super(player, stack);
        }
    }

    /**
     * In NeoForge the click events also carry the hand and, for blocks, the clicked face. This
     * stub carries neither.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockPos pos;

        public RightClickBlock(Player player, ItemStack stack, BlockPos pos) {
            super(player, stack);
            this.pos = pos;
        }

        public BlockPos getPos() {
            return pos;
        }
    }
}
