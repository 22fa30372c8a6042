// Stand-in for the game's blocks: only air and the spawner.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block SPAWNER = new SpawnerBlock();

    private Blocks() {
    }
}
