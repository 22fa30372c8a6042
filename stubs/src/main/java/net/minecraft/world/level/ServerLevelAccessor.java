// Stand-in for the game's server-side level view, handed to Mob.finalizeSpawn.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
