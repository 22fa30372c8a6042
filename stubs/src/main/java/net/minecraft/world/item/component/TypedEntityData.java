// Stand-in for the game's entity or block entity data that an item carries.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public record TypedEntityData<IdType>(IdType type, CompoundTag tag) {

    /** The held tag itself, not a copy. */
    public CompoundTag getUnsafe() {
        return tag;
    }
}
