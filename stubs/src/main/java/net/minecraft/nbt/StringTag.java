// Stand-in for the game's string NBT tag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }
}
