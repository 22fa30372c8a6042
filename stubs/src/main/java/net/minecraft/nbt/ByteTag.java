// Stand-in for the game's byte NBT tag, which also holds booleans.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
