// Stand-in for the game's built-in registries: a fixed set of vanilla entity types, enough for the
// config examples, two of another mod's namespace, their spawn eggs, the spawner and one plain item.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        BLOCK.register("minecraft:air", Blocks.AIR);
        BLOCK.register("minecraft:spawner", Blocks.SPAWNER);
        ENTITY_TYPE.register("minecraft:item", EntityType.ITEM);
        ENTITY_TYPE.register("minecraft:player", EntityType.PLAYER);
        // Types that have babies in the game can be babies here.
        List<String> withBabies = List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned",
                "minecraft:zombie_villager", "minecraft:pig", "minecraft:cow", "minecraft:chicken",
                "minecraft:villager", "othermod:bear");
        List<String> adultsOnly = List.of("minecraft:skeleton", "minecraft:stray", "minecraft:wither_skeleton",
                "minecraft:creeper", "minecraft:spider", "minecraft:cave_spider", "minecraft:guardian",
                "minecraft:elder_guardian", "minecraft:iron_golem", "minecraft:snow_golem", "othermod:raider");
        for (String id : withBabies) {
            ITEM.register(id + "_spawn_egg", new SpawnEggItem(ENTITY_TYPE.register(id, new EntityType<>(Mob::new, true))));
        }
        for (String id : adultsOnly) {
            ITEM.register(id + "_spawn_egg", new SpawnEggItem(ENTITY_TYPE.register(id, new EntityType<>(Mob::new, false))));
        }
        ITEM.register("minecraft:spawner", new BlockItem(Blocks.SPAWNER));
        ITEM.register("minecraft:rotten_flesh", new Item());
    }

    private BuiltInRegistries() {
    }
}
