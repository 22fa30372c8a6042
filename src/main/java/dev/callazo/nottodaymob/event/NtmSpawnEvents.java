/*
 * Filters mob spawns in two phases: at finalize, spawns matching a block rule are cancelled, and
 * natural spawns are scaled by a multiplier that can cancel them, reject them by a random roll, or
 * add cloned extras. Clones carry a persistent-data marker, so if they reach onFinalizeSpawn they
 * skip both blocking and boosting, and boosting cannot compound. At level join, mobs whose
 * captured spawn reason is EVENT or TRIGGERED are rolled against a custom spawn chance. Baby mobs
 * are also checked again against the block rules at join. Every block, reduction and boost is
 * counted in NtmStats.
 */
package dev.callazo.nottodaymob.event;

import dev.callazo.nottodaymob.access.NtmMobSpawnTypeCapture;
import dev.callazo.nottodaymob.config.NtmConfigState;
import dev.callazo.nottodaymob.stats.NtmStats;
import dev.callazo.nottodaymob.util.LogHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Blocks configured mob spawns (including baby variants) and applies natural
 * and custom spawn multipliers.
 */
public final class NtmSpawnEvents {
    /**
     * Set by spawnWeightedExtras on each clone; onFinalizeSpawn removes it and returns, so the
     * marker only covers the clone's first finalize pass.
     */
    private static final String WEIGHT_CLONE_TAG = "NotTodayMobWeightClone";

    private NtmSpawnEvents() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        var entity = event.getEntity();
        // This check runs before any rule lookup, so a flagged clone is never blocked, counted or
        // multiplied again.
        if (entity.getPersistentData().getBoolean(WEIGHT_CLONE_TAG).orElse(false)) {
            entity.getPersistentData().remove(WEIGHT_CLONE_TAG);
            return;
        }

        Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());

        if (NtmConfigState.blockEntitiesEnabled()) {
            boolean isBabyVariant = isBabyVariant(entity);
            // The baby-only rules are looked up only for baby mobs; null means no rule matched.
            String babyBlockedRule = isBabyVariant
                    ? NtmConfigState.babyRules().findMatchingRule(entityId, entity.level().dimension())
                    : null;
            String blockedRule = NtmConfigState.rules().findMatchingRule(entityId, entity.level().dimension());

            // A baby-only rule match wins over a general match and blocks regardless of the
            // blockBabyVariants setting.
            if (isBabyVariant && babyBlockedRule != null) {
                blockSpawn(event, entity, entityId, babyBlockedRule, true, "baby-only");
                return;
            }

            if (blockedRule != null) {
                LogHandler.dbg(LogHandler.DebugCat.SPAWN,
                        "Baby variant check: " + entityId
                                + " phase=finalize type=" + event.getSpawnType()
                                + " isBaby=" + isBabyVariant
                                + " blockBabyVariants=" + NtmConfigState.blockBabyVariants()
                                + " pos=" + entity.blockPosition().getX() + "," + entity.blockPosition().getY() + "," + entity.blockPosition().getZ()
                                + " rule=" + blockedRule);

                // A general rule matching a baby is not enforced while blockBabyVariants is off;
                // the spawn goes ahead and is counted as an allowed baby variant.
                if (isBabyVariant && !NtmConfigState.blockBabyVariants()) {
                    NtmStats.recordAllowedBabyVariant(entityId);
                    return;
                }

                blockSpawn(event, entity, entityId, blockedRule, isBabyVariant, "blocked");
                return;
            }
        }

        // Multipliers apply only to NATURAL spawns; every other spawn reason stops here once it
        // has passed the block checks.
        if (event.getSpawnType() != EntitySpawnReason.NATURAL) {
            return;
        }

        double multiplier = NtmConfigState.naturalSpawnWeightRules().resolveMultiplier(entityId);
        // 1.0 is the neutral value and leaves the spawn untouched, with no random roll.
        if (multiplier == 1.0D) {
            return;
        }

        if (multiplier <= 0.0D) {
            event.setSpawnCancelled(true);
            NtmStats.recordBlockedNaturalSpawn(entityId);
            LogHandler.dbg(LogHandler.DebugCat.WEIGHT,
                    "Blocked natural spawn: " + entityId
                            + " multiplier=" + multiplier
                            + " pos=" + entity.blockPosition().getX() + "," + entity.blockPosition().getY() + "," + entity.blockPosition().getZ());
            return;
        }

        // Between 0 and 1 the multiplier is the chance to keep the spawn: nextDouble lies in [0,1)
        // and rejects when roll >= multiplier, so 0.3 rejects rolls of 0.3 and above and keeps
        // about 30%.
        if (multiplier < 1.0D) {
            double roll = entity.getRandom().nextDouble();
            boolean reject = roll >= multiplier;
            LogHandler.dbg(LogHandler.DebugCat.WEIGHT,
                    "Natural spawn chance: " + entityId
                            + " multiplier=" + multiplier
                            + " roll=" + roll
                            + " result=" + (reject ? "rejected" : "allowed")
                            + " pos=" + entity.blockPosition().getX() + "," + entity.blockPosition().getY() + "," + entity.blockPosition().getZ());
            if (reject) {
                event.setSpawnCancelled(true);
                NtmStats.recordReducedNaturalSpawn(entityId);
            }
            return;
        }

        // Above 1 the original spawn is kept and extras are added: floor minus one guaranteed
        // extras, plus one more with probability equal to the fraction. For 2.4, floored is 2,
        // baseExtras is 1 and fractionalChance is 0.4, so a roll of 0.25 gives 2 extras (3 mobs)
        // and a roll of 0.7 gives 1.
        double floored = Math.floor(multiplier);
        int baseExtras = (int) floored - 1;
        double fractionalChance = multiplier - floored;
        double roll = entity.getRandom().nextDouble();
        int extraCount = baseExtras + (roll < fractionalChance ? 1 : 0);
        // A multiplier such as 1.3 with a roll of 0.3 or more yields zero extras and ends here.
        if (extraCount <= 0) {
            return;
        }

        // Cloning needs a ServerLevel for its registry access and for addFreshEntity.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // Stats record how many clones the level actually accepted, which can be fewer than
        // extraCount.
        int spawnedExtras = spawnWeightedExtras(level, entity, extraCount);
        if (spawnedExtras > 0) {
            NtmStats.recordBoostedNaturalSpawn(entityId, spawnedExtras);
            LogHandler.dbg(LogHandler.DebugCat.WEIGHT,
                    "Boosted natural spawn: " + entityId
                            + " multiplier=" + multiplier
                            + " extras=" + spawnedExtras
                            + " baseExtras=" + baseExtras
                            + " fractionalChance=" + fractionalChance
                            + " roll=" + roll
                            + " pos=" + entity.blockPosition().getX() + "," + entity.blockPosition().getY() + "," + entity.blockPosition().getZ());
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }

        // Only mobs implementing NtmMobSpawnTypeCapture supply a reason; any other mob gets null
        // and skips the custom chance.
        EntitySpawnReason capturedSpawnType = mob instanceof NtmMobSpawnTypeCapture capture
                ? capture.ntm$consumeCapturedSpawnType()
                : null;
        if (capturedSpawnType == EntitySpawnReason.EVENT || capturedSpawnType == EntitySpawnReason.TRIGGERED) {
            Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
            // A null multiplier means no custom rule covers this entity, so the mob is left alone.
            Double configuredMultiplier = NtmConfigState.customSpawnChanceRules().resolveConfiguredMultiplier(entityId);
            if (configuredMultiplier != null) {
                double roll = mob.getRandom().nextDouble();
                // Uses the same keep-probability test as the natural reduction; a multiplier of
                // 1.0 never rejects, because the roll is always below 1.
                boolean reject = roll >= configuredMultiplier;
                LogHandler.dbg(LogHandler.DebugCat.WEIGHT,
                        "Custom spawn chance: " + entityId
                                + " type=" + capturedSpawnType
                                + " multiplier=" + configuredMultiplier
                                + " roll=" + roll
                                + " result=" + (reject ? "rejected" : "allowed")
                                + " pos=" + mob.blockPosition().getX() + "," + mob.blockPosition().getY() + "," + mob.blockPosition().getZ());
                if (reject) {
                    mob.discard();
                    event.setCanceled(true);
                    NtmStats.recordReducedCustomSpawn(entityId);
                    return;
                }
            }
        }

        // Everything after this point concerns baby mobs only, and only while blocking is enabled.
        if (!isBabyVariant(mob) || !NtmConfigState.blockEntitiesEnabled()) {
            return;
        }

        Identifier entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        String babyBlockedRule = NtmConfigState.babyRules().findMatchingRule(entityId, mob.level().dimension());
        // General rules reach babies here only when blockBabyVariants is on; a baby-only match is
        // preferred when both match.
        String blockedRule = NtmConfigState.blockBabyVariants()
                ? NtmConfigState.rules().findMatchingRule(entityId, mob.level().dimension())
                : null;
        String matchedRule = babyBlockedRule != null ? babyBlockedRule : blockedRule;
        if (matchedRule == null) {
            return;
        }

        LogHandler.dbg(LogHandler.DebugCat.SPAWN,
                "Baby variant check: " + entityId
                        + " phase=join"
                        + " isBaby=true"
                        + " blockBabyVariants=" + NtmConfigState.blockBabyVariants()
                        + " source=" + (babyBlockedRule != null ? "baby-only" : "blocked")
                        + " pos=" + mob.blockPosition().getX() + "," + mob.blockPosition().getY() + ","
                        + mob.blockPosition().getZ() + " rule=" + matchedRule);

        // Discarding the mob and cancelling the event keeps it out of the level.
        mob.discard();
        event.setCanceled(true);
        NtmStats.recordBlockedBabySpawn(entityId, matchedRule);

        LogHandler.dbg(LogHandler.DebugCat.SPAWN,
                "Blocked baby variant on join: " + entityId
                        + " source=" + (babyBlockedRule != null ? "baby-only" : "blocked")
                        + " pos=" + mob.blockPosition().getX() + "," + mob.blockPosition().getY() + "," + mob.blockPosition().getZ()
                        + " rule=" + matchedRule);
    }

    /**
     * Shared cancel path for finalize-time blocks: it records under the baby or the normal counter
     * depending on babyVariant and logs the source label ("baby-only" or "blocked").
     */
    private static void blockSpawn(
            FinalizeSpawnEvent event,
            Mob entity,
            Identifier entityId,
            String blockedRule,
            boolean babyVariant,
            String source
    ) {
        event.setSpawnCancelled(true);

        if (babyVariant) {
            NtmStats.recordBlockedBabySpawn(entityId, blockedRule);
        } else {
            NtmStats.recordBlockedSpawn(entityId, blockedRule);
        }

        LogHandler.dbg(LogHandler.DebugCat.SPAWN,
                "Blocked spawn: " + entityId
                        + " type=" + event.getSpawnType()
                        + " source=" + source
                        + " pos=" + entity.blockPosition().getX() + "," + entity.blockPosition().getY() + "," + entity.blockPosition().getZ()
                        + " rule=" + blockedRule);
    }

    private static boolean isBabyVariant(Mob entity) {
        return entity.isBaby();
    }

    /**
     * Saves the source's data once and loads it into count new mobs of the same type, each given
     * the marker and spread randomly within ±0.5 blocks on X and Z at the same Y and rotation. It
     * stops at the first creation that is not a Mob and returns how many clones addFreshEntity
     * accepted.
     */
    private static int spawnWeightedExtras(ServerLevel level, Mob source, int count) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        source.saveWithoutId(out);
        CompoundTag cloneData = out.buildResult();
        // The UUID is removed from the shared snapshot so that the clones do not take on the
        // source's UUID.
        cloneData.remove("UUID");

        int spawned = 0;
        for (int i = 0; i < count; i++) {
            var created = source.getType().create(level, EntitySpawnReason.NATURAL);
            if (!(created instanceof Mob clone)) {
                break;
            }
            clone.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), cloneData));
            // Because the marker is added after load, it sits on top of whatever data was copied
            // from the source.
            clone.getPersistentData().putBoolean(WEIGHT_CLONE_TAG, true);
            double dx = source.getRandom().nextDouble() - 0.5D;
            double dz = source.getRandom().nextDouble() - 0.5D;
            clone.setPos(source.getX() + dx, source.getY(), source.getZ() + dz);
            clone.setYRot(source.getYRot());
            clone.setXRot(source.getXRot());
            if (level.addFreshEntity(clone)) {
                spawned++;
            }
        }

        return spawned;
    }
}
