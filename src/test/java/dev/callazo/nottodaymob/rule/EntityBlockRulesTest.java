/*
 * Parses one list of entity block rules with each supported shape and several malformed ones. It
 * then checks which rule text findMatchingRule returns for an id and dimension, or null when no
 * rule matches. The returned text is the rule normalized, trimmed and lowercased, clause keys
 * included. start() runs before parsing, so LOGGED holds only the start lines and this parse's
 * warnings.
 */
package dev.callazo.nottodaymob.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import dev.callazo.nottodaymob.ServerTest;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EntityBlockRulesTest extends ServerTest {
    private static final ResourceKey<Level> OVERWORLD = dimension("minecraft:overworld");
    private static final ResourceKey<Level> NETHER = dimension("minecraft:the_nether");
    private static final ResourceKey<Level> END = dimension("minecraft:the_end");

    private EntityBlockRules rules;

    @BeforeEach
    void parseAfterTheModLoads() {
        start();
        // Rules left valid include the trimmed, lowercased zombie, a namespace wildcard, a suffix
        // and a prefix wildcard, two dimension-scoped rules, and cow with a bare trailing bar that
        // still matches as minecraft:cow.
        rules = EntityBlockRules.parse(List.of(
                " Minecraft:Zombie ", "othermod:*", "minecraft:*guardian", "minecraft:cave*",
                "minecraft:zombie|dimensions=minecraft:the_nether",
                "minecraft:skel*|Dimensions=minecraft:the_nether,minecraft:the_end",
                "minecraft:a*b", "bad id!", "minecraft:creeper|dimensions=", "minecraft:creeper|biomes=plains",
                "minecraft:creeper|dimensions=minecraft:the_end,,minecraft:overworld",
                "minecraft:pig|dimensions=minecraft:the_end|dimensions=minecraft:the_end", "minecraft:cow|"));
    }

    @Test
    void matchesExactNamespaceSuffixAndPrefixRulesCaseFolded() {
        assertEquals("minecraft:zombie", rules.findMatchingRule(id("minecraft:zombie"), OVERWORLD));
        // A null dimension still matches an unscoped rule.
        assertEquals("othermod:*", rules.findMatchingRule(id("othermod:bear"), null));
        assertEquals("minecraft:*guardian", rules.findMatchingRule(id("minecraft:elder_guardian"), OVERWORLD));
        assertEquals("minecraft:cave*", rules.findMatchingRule(id("minecraft:cave_spider"), OVERWORLD));
        assertEquals("minecraft:cow", rules.findMatchingRule(id("minecraft:cow"), OVERWORLD));
        assertNull(rules.findMatchingRule(id("minecraft:spider"), OVERWORLD));
    }

    @Test
    void scopedRulesApplyInTheirDimensionsAfterGlobalRules() {
        // The global zombie rule is returned in the nether instead of the nether-scoped one, so
        // global rules are checked first.
        assertEquals("minecraft:zombie", rules.findMatchingRule(id("minecraft:zombie"), NETHER));
        // The skel* rule comes back with its clause key lowercased.
        assertEquals("minecraft:skel*|dimensions=minecraft:the_nether,minecraft:the_end", rules.findMatchingRule(id("minecraft:skeleton"), END));
        assertNull(rules.findMatchingRule(id("minecraft:skeleton"), OVERWORLD));
        // A scoped rule does not match when the dimension is null.
        assertNull(rules.findMatchingRule(id("minecraft:skeleton"), null));
    }

    @Test
    void malformedRulesAndClausesAreDroppedWithAWarning() {
        for (ResourceKey<Level> dimension : List.of(OVERWORLD, NETHER, END)) {
            // Every creeper rule and the pig rule are dropped: an empty dimensions list, a biomes
            // clause, an empty list entry and a repeated dimensions clause each discard the rule.
            assertNull(rules.findMatchingRule(id("minecraft:creeper"), dimension));
            assertNull(rules.findMatchingRule(id("minecraft:pig"), dimension));
        }
        assertEquals(1, logged("Ignoring invalid entity rule: bad id!").size());
        assertEquals(1, logged("Ignoring duplicate dimensions clause in entity rule").size());
        // Matched as a substring, so the message need only contain the rule up to its empty entry.
        assertEquals(1, logged("Ignoring invalid dimensions clause in entity rule: minecraft:creeper|dimensions=minecraft:the_end,,").size());
    }

    private static Identifier id(String text) {
        return Identifier.parse(text);
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }
}
