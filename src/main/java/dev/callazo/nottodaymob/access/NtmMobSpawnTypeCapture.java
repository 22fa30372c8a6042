/*
 * Interface for reading an entity spawn reason captured on an object; the result may be null.
 */
package dev.callazo.nottodaymob.access;

import net.minecraft.world.entity.EntitySpawnReason;

import org.jetbrains.annotations.Nullable;

public interface NtmMobSpawnTypeCapture {
    @Nullable
    EntitySpawnReason ntm$consumeCapturedSpawnType();
}
