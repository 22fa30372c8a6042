// Stand-in for the game's spawn egg: an item that spawns one entity type.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type) {
        this.type = type;
    }

    @Nullable
    public static EntityType<?> getType(ItemStack stack) {
        return stack.getItem() instanceof SpawnEggItem egg ? egg.type : null;
    }
}
