// Stand-in for the game's entity types; the fixed set lives in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM =
            new EntityType<>((type, level) -> new ItemEntity(level, 0, 0, 0, ItemStack.EMPTY), false);
    public static final EntityType<Player> PLAYER = new EntityType<>((type, level) -> new Player(level), false);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final boolean canBeBaby;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, boolean canBeBaby) {
        this.factory = factory;
        this.canBeBaby = canBeBaby;
    }

    public T create(Level level, EntitySpawnReason reason) {
        // This never gives null here, while the game gives null when the type's required features
        // are not enabled in the level.
        return factory.apply(this, level);
    }

    public boolean canBeBaby() {
        return canBeBaby;
    }
}
