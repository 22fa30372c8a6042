/*
 * Checks parsing of id=multiplier rules: the first matching rule wins, out-of-range values are
 * clamped rather than dropped, and entries with NaN or no value are dropped. It also checks that
 * the configured lookup tells a matching rule from none.
 */
package dev.callazo.nottodaymob.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import dev.callazo.nottodaymob.ServerTest;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EntityWeightRulesTest extends ServerTest {
    /**
     * Seven entries; NaN and the bare othermod:z are dropped, leaving 5 rules.
     */
    private static final List<String> RAW = List.of("minecraft:*=0.5", "minecraft:zombie=2", "othermod:bear=25",
            "othermod:raider=-1", "othermod:x*=1", "othermod:y=NaN", "othermod:z");

    @BeforeEach
    void loadMod() {
        start();
    }

    @Test
    void theFirstMatchingRuleWinsAndMultipliersAreClamped() {
        EntityWeightRules natural = EntityWeightRules.parse(RAW, "natural spawn weight");
        // minecraft:* comes first, so zombie gets 0.5, not its own 2.
        assertEquals(0.5, natural.resolveMultiplier(Identifier.parse("minecraft:zombie")));
        // With the default bounds, 25 is clamped down to 10 and -1 up to 0.
        assertEquals(10.0, natural.resolveMultiplier(Identifier.parse("othermod:bear")));
        assertEquals(0.0, natural.resolveMultiplier(Identifier.parse("othermod:raider")));
        assertEquals(5, natural.size());
        assertEquals(1, logged("Ignoring invalid natural spawn weight multiplier: othermod:y=NaN").size());

        // Explicit bounds of 0.0 to 1.0 clamp 2 down to 1.0.
        EntityWeightRules custom = EntityWeightRules.parse(List.of("minecraft:zombie=2"), "custom spawn chance", 0.0, 1.0);
        assertEquals(1.0, custom.resolveMultiplier(Identifier.parse("minecraft:zombie")));
    }

    @Test
    void aConfiguredMultiplierIsNullOnlyWithoutAMatchingRule() {
        EntityWeightRules rules = EntityWeightRules.parse(RAW, "custom spawn chance");
        // othermod:xyz matches the x* prefix; othermod:other matches nothing, so the configured
        // lookup gives null while resolveMultiplier falls back to 1.0.
        assertEquals(1.0, rules.resolveConfiguredMultiplier(Identifier.parse("othermod:xyz")));
        assertNull(rules.resolveConfiguredMultiplier(Identifier.parse("othermod:other")));
        assertEquals(1.0, rules.resolveMultiplier(Identifier.parse("othermod:other")));
    }
}
