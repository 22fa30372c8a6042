/*
 * Checks that replacement ids are lowercased, that unregistered or malformed ids are dropped, and
 * that the first replacement not blocked by the given rules is chosen, or null when all are
 * blocked.
 */
package dev.callazo.nottodaymob.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import dev.callazo.nottodaymob.ServerTest;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class WorldgenSpawnerReplacementRulesTest extends ServerTest {
    @Test
    void unknownIdsAreDroppedAndTheFirstUnblockedReplacementWins() {
        start();
        WorldgenSpawnerReplacementRules replacements = WorldgenSpawnerReplacementRules.parse(
                List.of("minecraft:unicorn", "Minecraft:Husk", "bad id!", "minecraft:skeleton"));
        assertEquals(2, replacements.size());
        assertEquals(1, logged("Ignoring unknown worldgen spawner replacement: minecraft:unicorn").size());
        assertEquals(Identifier.parse("minecraft:skeleton"),
                replacements.firstUnblockedReplacement(EntityBlockRules.parse(List.of("minecraft:husk")), null));
        assertNull(replacements.firstUnblockedReplacement(EntityBlockRules.parse(List.of("minecraft:husk", "minecraft:*ton")), null));
    }
}
