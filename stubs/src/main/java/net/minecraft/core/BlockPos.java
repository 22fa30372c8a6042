// Stand-in for the game's block position.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos immutable() {
        return this;
    }

    @Override
    public String toString() {
        // Gives "x y z", unlike the game's labelled x, y, z fields.
        return getX + " " + getY + " " + getZ;
    }
}
