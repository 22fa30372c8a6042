/*
 * Adds to every Mob a one-slot store for the EntitySpawnReason passed to finalizeSpawn. An
 * injection at the start of that method fills the slot, and the read-and-clear accessor from
 * NtmMobSpawnTypeCapture empties it. A read only sees a reason if finalizeSpawn ran first; a mob
 * that never went through it reads null.
 */
package dev.callazo.nottodaymob.mixin;

import dev.callazo.nottodaymob.access.NtmMobSpawnTypeCapture;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures the spawn reason a mob is finalized with, for NtmSpawnEvents to read when the mob joins
 * its level.
 */
@Mixin(Mob.class)
public abstract class MobMixin implements NtmMobSpawnTypeCapture {
    @Unique
    @Nullable
    private EntitySpawnReason ntm$capturedSpawnType;

    /**
     * HEAD stores the reason before any of finalizeSpawn's body runs, so it is kept whatever the
     * body then does.
     */
    @Inject(method = "finalizeSpawn", at = @At("HEAD"))
    private void ntm$captureSpawnType(ServerLevelAccessor level, DifficultyInstance difficulty,
                                      EntitySpawnReason reason, @Nullable SpawnGroupData groupData,
                                      CallbackInfoReturnable<SpawnGroupData> cir) {
        // A later finalizeSpawn call overwrites the slot, so only the last reason before a read is
        // kept.
        ntm$capturedSpawnType = reason;
    }

    @Override
    @Nullable
    public EntitySpawnReason ntm$consumeCapturedSpawnType() {
        EntitySpawnReason captured = ntm$capturedSpawnType;
        // Clearing makes a second call return null until finalizeSpawn runs again.
        ntm$capturedSpawnType = null;
        return captured;
    }
}
