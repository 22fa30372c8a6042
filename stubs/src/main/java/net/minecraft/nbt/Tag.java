// Stand-in for the game's NBT tag: a value in a CompoundTag or ListTag.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
