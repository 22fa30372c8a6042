// Stand-in for NeoForge's event posted before a new mob is finalized. setSpawnCancelled keeps the mob
// from spawning at all; cancelling the event only skips Mob.finalizeSpawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class FinalizeSpawnEvent extends Event implements ICancellableEvent {
    private final Mob entity;
    private final EntitySpawnReason spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, EntitySpawnReason spawnType) {
        this.entity = entity;
        this.spawnType = spawnType;
    }

    public Mob getEntity() {
        return entity;
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }

    public void setSpawnCancelled(boolean spawnCancelled) {
        this.spawnCancelled = spawnCancelled;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }
}
