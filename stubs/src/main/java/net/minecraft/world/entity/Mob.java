// Stand-in for the game's mob. Types that have babies in the game can be babies here.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jetbrains.annotations.Nullable;

public class Mob extends LivingEntity {
    private boolean baby;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby && getType().canBeBaby();
    }

    /** Called once for a new mob, between a FinalizeSpawnEvent that was not cancelled and its join. */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        return groupData;
    }

    @Override
    public void saveWithoutId(TagValueOutput output) {
        super.saveWithoutId(output);
        output.buildResult().putBoolean("IsBaby", baby);
    }

    @Override
    public void load(TagValueInput input) {
        super.load(input);
        setBaby(input.tag().getBoolean("IsBaby").orElse(false));
    }
}
