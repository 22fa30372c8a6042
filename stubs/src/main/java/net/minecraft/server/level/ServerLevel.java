// Stand-in for the game's server level: entities join it through addFreshEntity.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, seed);
    }

    /** Posts EntityJoinLevelEvent; the entity stays out when its join was cancelled or it was discarded. */
    public boolean addFreshEntity(Entity entity) {
        EntityJoinLevelEvent event = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        if (event.isCanceled() || entity.isRemoved()) {
            return false;
        }
        entities.add(entity);
        return true;
    }
}
