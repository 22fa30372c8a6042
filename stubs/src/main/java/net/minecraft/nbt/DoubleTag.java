// Stand-in for the game's double NBT tag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
