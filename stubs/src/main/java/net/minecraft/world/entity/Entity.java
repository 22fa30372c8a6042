// Stand-in for the game's entity: its type, level, position, rotation and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final RandomSource random;
    private UUID uuid;
    private CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // The entity's random is seeded from the level's random here, so its UUID repeats from run
        // to run, while the game gives each entity an unseeded random.
        this.random = RandomSource.create(level.getRandom().nextLong());
        this.uuid = new UUID(random.nextLong(), random.nextLong());
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void saveWithoutId(TagValueOutput output) {
        CompoundTag tag = output.buildResult();
        // The keys and types here differ from the game, which saves the UUID as an int array, the
        // position as a Pos list and the rotation as a Rotation list.
        tag.putString("UUID", uuid.toString());
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putDouble("YRot", yRot);
        tag.putDouble("XRot", xRot);
        tag.put("NeoForgeData", persistentData.copy());
    }

    public void load(TagValueInput input) {
        CompoundTag tag = input.tag();
        if (tag.contains("UUID")) {
            uuid = UUID.fromString(tag.getStringOr("UUID", ""));
        }
        setPos(tag.getDoubleOr("X", x), tag.getDoubleOr("Y", y), tag.getDoubleOr("Z", z));
        yRot = (float) tag.getDoubleOr("YRot", yRot);
        xRot = (float) tag.getDoubleOr("XRot", xRot);
        persistentData = tag.getCompoundOrEmpty("NeoForgeData").copy();
    }
}
