// Stand-in for the game's dedicated server, with NeoForge's part of starting it: loads the mods
// (FMLLoader) and their server configs from world/serverconfig/, creates the three levels and one
// player, posts the game's events, and runs one console command a line from standard input (see
// shared/STANDIN.md and the README). The working folder is the server folder.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private static final Path SERVER_CONFIG = Path.of("world", "serverconfig");

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ModContainer> mods;
    private final Player player;
    private int tickCount;
    private boolean stopped;

    public MinecraftServer() {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        mods = FMLLoader.loadMods();
        forEachServerConfig(config -> config.load(SERVER_CONFIG, false));
        for (String id : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
            // Each level gets its index (0, 1 or 2) as its seed here, while in the game every
            // dimension shares the world's seed.
            levels.put(key, new ServerLevel(key, levels.size()));
        }
        // Only ServerStartedEvent is posted here; NeoForge also posts ServerAboutToStartEvent and
        // ServerStartingEvent before it while the server starts.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        player = new Player(overworld());
        player.setPos(0.5, 64, 0.5);
        overworld().addFreshEntity(player);
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!server.stopped && (line = console.readLine()) != null) {
            if (!line.isBlank()) {
                System.out.println(server.execute(line));
            }
        }
        if (!server.stopped) {
            System.out.println(server.execute("stop"));
        }
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public Player getPlayer() {
        return player;
    }

    private void forEachServerConfig(Consumer<ModConfig> action) {
        mods.forEach(mod -> mod.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).forEach(action));
    }

    /** Runs one console command and gives the line that it prints. */
    public String execute(String line) {
        List<String> args = new ArrayList<>(List.of(line.trim().split("\\s+")));
        try {
            ServerLevel level = overworld();
            int in = args.indexOf("in");
            if (in > 0) {
                level = levels.get(ResourceKey.create(Registries.DIMENSION, Identifier.tryParse(args.get(in + 1))));
                if (level == null) {
                    throw new UnknownArgument("unknown dimension: " + args.get(in + 1));
                }
                args.subList(in, in + 2).clear();
            }
            String command = args.remove(0);
            return switch (command) {
                case "spawn" -> spawnCommand(level, args);
                case "entities" -> entities(level);
                case "chunk" -> chunk(level, args);
                case "block" -> describeBlock(level, position(args, 0));
                case "break" -> breakBlock(position(args, 0));
                case "give" -> give(item(args.get(0)));
                case "use" -> use(slot(args.get(0)));
                case "useon" -> useOn(slot(args.get(0)), position(args, 1));
                case "drop" -> overworld().addFreshEntity(itemEntity(item(args.get(0)))) ? "on the ground" : "not on the ground";
                case "kill" -> kill(args);
                case "inventory" -> inventory();
                case "tick" -> tick(args.isEmpty() ? 1 : Integer.parseInt(args.get(0)));
                case "reload" -> {
                    forEachServerConfig(config -> config.load(SERVER_CONFIG, true));
                    yield "reloaded";
                }
                case "stop" -> {
                    stop();
                    yield "stopped";
                }
                default -> "unknown command: " + command;
            };
        } catch (UnknownArgument e) {
            return e.getMessage();
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            return "bad arguments: " + line;
        }
    }

    private String spawnCommand(ServerLevel level, List<String> args) {
        EntityType<?> type = entityType(args.get(0));
        EntitySpawnReason reason = EntitySpawnReason.valueOf(args.get(1).toUpperCase());
        Mob mob = createMob(type, level, reason);
        mob.setBaby(args.contains("baby"));
        String result = spawn(level, mob, reason);
        long count = level.getEntities().stream().filter(entity -> entity.getType() == type).count();
        return result + "; " + count + " " + args.get(0) + " in " + level.dimension().identifier();
    }

    /** A new mob's way into a level: finalized (unless bred) between FinalizeSpawnEvent and its join. */
    private static String spawn(ServerLevel level, Mob mob, EntitySpawnReason reason) {
        if (reason != EntitySpawnReason.BREEDING) {
            FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, reason));
            if (event.isSpawnCancelled()) {
                return "cancelled at finalize";
            }
            if (!event.isCanceled()) {
                mob.finalizeSpawn(level, new DifficultyInstance(), reason, null);
            }
        }
        return level.addFreshEntity(mob) ? "added" : "removed on join";
    }

    private Mob createMob(EntityType<?> type, ServerLevel level, EntitySpawnReason reason) {
        if (!(type.create(level, reason) instanceof Mob mob)) {
            throw new UnknownArgument("not a mob: " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
        }
        mob.setPos(player.getX(), player.getY(), player.getZ());
        return mob;
    }

    private static String entities(ServerLevel level) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Entity entity : level.getEntities()) {
            counts.merge(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(), 1, Integer::sum);
        }
        return counts.isEmpty() ? "no entities" : counts.toString();
    }

    private static String chunk(ServerLevel level, List<String> args) {
        ChunkPos chunkPos = new ChunkPos(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)));
        List<EntityType<?>> types = args.subList(2, args.size()).stream().<EntityType<?>>map(MinecraftServer::entityType).toList();
        LevelChunk chunk = new LevelChunk(level, chunkPos);
        level.loadChunk(chunk);
        List<String> positions = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            BlockPos pos = new BlockPos(chunkPos.x() * 16 + i % 16, 40 + i / 16, chunkPos.z() * 16);
            level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 3);
            SpawnerBlockEntity spawner = new SpawnerBlockEntity(pos);
            level.setBlockEntity(spawner);
            spawner.setEntityId(types.get(i), level.getRandom());
            positions.add(pos.toString());
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        return "spawners at " + String.join(", ", positions);
    }

    private static String describeBlock(ServerLevel level, BlockPos pos) {
        String block = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
        if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
            return block + " " + spawnerEntity(spawner.saveWithoutMetadata(RegistryAccess.EMPTY));
        }
        return block;
    }

    private static String spawnerEntity(CompoundTag spawnerTag) {
        return spawnerTag.getCompoundOrEmpty("SpawnData").getCompoundOrEmpty("entity").getStringOr("id", "?");
    }

    private String breakBlock(BlockPos pos) {
        ServerLevel level = overworld();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state)).isCanceled()) {
            return "cancelled, still " + describeBlock(level, pos);
        }
        if (level.getBlockState(pos).is(Blocks.AIR)) {
            return "gone before the break, now " + describeBlock(level, pos);
        }
        level.removeBlock(pos, false);
        return "broken, now " + describeBlock(level, pos);
    }

    private String give(ItemStack stack) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).isEmpty()) {
                player.getInventory().setItem(slot, stack);
                return "slot " + slot;
            }
        }
        return "inventory full";
    }

    private String use(int slot) {
        ItemStack stack = player.getInventory().getItem(slot);
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, stack));
        if (event.isCanceled()) {
            return "failed (" + event.getCancellationResult() + ")";
        }
        EntityType<?> eggType = SpawnEggItem.getType(stack);
        if (eggType == null) {
            return "used " + describe(stack);
        }
        return "spawn egg: " + spawn(overworld(), createMob(eggType, overworld(), EntitySpawnReason.SPAWN_EGG), EntitySpawnReason.SPAWN_EGG);
    }

    private String useOn(int slot, BlockPos pos) {
        ItemStack stack = player.getInventory().getItem(slot);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, stack, pos));
        return event.isCanceled() ? "failed (" + event.getCancellationResult() + ")" : "used";
    }

    private String kill(List<String> args) {
        Mob mob = createMob(entityType(args.get(0)), overworld(), EntitySpawnReason.COMMAND);
        List<ItemEntity> drops = new ArrayList<>();
        for (String item : args.subList(1, args.size())) {
            drops.add(itemEntity(item(item)));
        }
        // The drops join the level here even when LivingDropsEvent is cancelled, unlike NeoForge,
        // where a cancelled LivingDropsEvent keeps all of the drops out of the level.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(mob, drops));
        List<String> landed = drops.stream().filter(overworld()::addFreshEntity).map(drop -> describe(drop.getItem())).toList();
        return landed.isEmpty() ? "no drops on the ground" : "on the ground: " + String.join(", ", landed);
    }

    private String inventory() {
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                slots.add("slot " + slot + ": " + describe(player.getInventory().getItem(slot)));
            }
        }
        return (slots.isEmpty() ? "no items" : String.join(", ", slots)) + "; carried: " + describe(player.containerMenu.getCarried());
    }

    private String tick(int count) {
        for (int i = 0; i < count; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
            player.tickCount++;
            // Only PlayerTickEvent.Post is posted for the player here, and no level ticks run,
            // while NeoForge also posts PlayerTickEvent.Pre and the level tick events each tick.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
            tickCount++;
        }
        return "tick " + tickCount;
    }

    private void stop() {
        // Only ServerStoppedEvent is posted here; NeoForge posts ServerStoppingEvent before it.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        forEachServerConfig(ModConfig::unload);
        stopped = true;
    }

    private ItemEntity itemEntity(ItemStack stack) {
        return new ItemEntity(overworld(), player.getX(), player.getY(), player.getZ(), stack);
    }

    private static EntityType<?> entityType(String id) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse(id));
        if (type == null) {
            throw new UnknownArgument("unknown entity: " + id);
        }
        return type;
    }

    /** An item id, or minecraft:spawner=<entity id> for a spawner item whose block entity data names that entity. */
    private ItemStack item(String arg) {
        String[] parts = arg.split("=", 2);
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(parts[0]));
        boolean spawner = item instanceof BlockItem blockItem && blockItem.getBlock() == Blocks.SPAWNER;
        if (item == null || parts.length == 2 && !spawner) {
            throw new UnknownArgument("unknown item: " + arg);
        }
        ItemStack stack = new ItemStack(item);
        if (parts.length == 2) {
            SpawnerBlockEntity data = new SpawnerBlockEntity(BlockPos.ZERO);
            data.setEntityId(entityType(parts[1]), overworld().getRandom());
            stack.set(DataComponents.BLOCK_ENTITY_DATA, new TypedEntityData<>(BlockEntityType.MOB_SPAWNER, data.saveWithoutMetadata(RegistryAccess.EMPTY)));
        }
        return stack;
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return "nothing";
        }
        TypedEntityData<BlockEntityType<?>> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + (data == null ? "" : "=" + spawnerEntity(data.getUnsafe()));
    }

    private static int slot(String arg) {
        return Integer.parseInt(arg);
    }

    private static BlockPos position(List<String> args, int from) {
        return new BlockPos(Integer.parseInt(args.get(from)), Integer.parseInt(args.get(from + 1)), Integer.parseInt(args.get(from + 2)));
    }

    private static final class UnknownArgument extends RuntimeException {
        UnknownArgument(String message) {
            super(message);
        }
    }
}
