// Stand-in for the game's spawner block.
package net.minecraft.world.level.block;

public class SpawnerBlock extends Block {
}
