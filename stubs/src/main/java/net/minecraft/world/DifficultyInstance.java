// Stand-in for the game's local difficulty, handed to Mob.finalizeSpawn; the stand-in has one difficulty.
package net.minecraft.world;

public final class DifficultyInstance {
}
