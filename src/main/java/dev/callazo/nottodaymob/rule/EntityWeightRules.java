/*
 * Turns "pattern=multiplier" config strings into an ordered list of entries and looks up the
 * multiplier for an entity id. Patterns take the same four forms as the block rules: exact id,
 * "ns:*", "ns:*suffix" and "ns:prefix*". Here, though, every entry is kept in config order and
 * lookups return the first one that matches, so an earlier broad wildcard hides later, more
 * specific entries. Multipliers are clamped to the given bounds at parse time, and the list is
 * immutable afterwards.
 */
package dev.callazo.nottodaymob.rule;

import dev.callazo.nottodaymob.core.NtmDefaults;
import dev.callazo.nottodaymob.util.LogHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

// Parses entity multiplier rules and resolves the first matching multiplier.
public final class EntityWeightRules {
    /**
     * Config order is kept because both resolve methods stop at the first match; duplicates are
     * kept too, and only the first of them can ever apply.
     */
    private final List<Entry> entries;
    private final int exactCount;
    private final int namespaceCount;
    private final int suffixCount;
    private final int prefixCount;

    private EntityWeightRules(
        List<Entry> entries,
        int exactCount,
        int namespaceCount,
        int suffixCount,
        int prefixCount
    ) {
        this.entries = List.copyOf(entries);
        this.exactCount = exactCount;
        this.namespaceCount = namespaceCount;
        this.suffixCount = suffixCount;
        this.prefixCount = prefixCount;
    }

    // Provides an empty rule set that resolves every multiplier to 1.0.
    public static EntityWeightRules empty() {
        return new EntityWeightRules(List.of(), 0, 0, 0, 0);
    }

    // Parses raw config strings into an ordered multiplier rule set.
    public static EntityWeightRules parse(Collection<String> rawRules, String ruleDescription) {
        // Uses the multiplier bounds from NtmDefaults.
        return parse(rawRules, ruleDescription, NtmDefaults.MIN_MULTIPLIER, NtmDefaults.MAX_MULTIPLIER);
    }

    // Parses raw config strings into an ordered multiplier rule set with explicit clamp bounds.
    public static EntityWeightRules parse(
        Collection<String> rawRules,
        String ruleDescription,
        double minMultiplier,
        double maxMultiplier
    ) {
        List<Entry> entries = new ArrayList<>();
        int exactCount = 0;
        int namespaceCount = 0;
        int suffixCount = 0;
        int prefixCount = 0;

        for (String raw : rawRules) {
            Entry entry = parseEntry(raw, ruleDescription, minMultiplier, maxMultiplier);
            if (entry == null) {
                continue;
            }
            entries.add(entry);

            // Unlike the block rules, every accepted entry is counted, duplicates included, so the
            // four counts always add up to size().
            switch (entry.kind) {
                case EXACT -> exactCount++;
                case NAMESPACE -> namespaceCount++;
                case SUFFIX -> suffixCount++;
                case PREFIX -> prefixCount++;
            }
        }

        return new EntityWeightRules(entries, exactCount, namespaceCount, suffixCount, prefixCount);
    }

    // Returns the configured multiplier for the entity type without applying a default fallback.
    public Double resolveConfiguredMultiplier(Identifier entityId) {
        // Returns a boxed value so that "no rule" (null) can be told apart from a rule whose
        // multiplier is exactly 1.0.
        if (entityId == null) {
            return null;
        }

        String namespace = entityId.getNamespace();
        String path = entityId.getPath();
        for (Entry entry : entries) {
            if (entry.matches(entityId, namespace, path)) {
                return entry.multiplier;
            }
        }

        return null;
    }

    // Returns the first matching multiplier, or 1.0 when no rule matches.
    public double resolveMultiplier(Identifier entityId) {
        // Runs the same first-match scan as resolveConfiguredMultiplier but falls back to 1.0, so
        // an unmatched or null id leaves whatever it scales unchanged.
        if (entityId == null) {
            return 1.0D;
        }

        String namespace = entityId.getNamespace();
        String path = entityId.getPath();
        for (Entry entry : entries) {
            if (entry.matches(entityId, namespace, path)) {
                return entry.multiplier;
            }
        }

        return 1.0D;
    }

    // Exposes how many exact entity ids this rule set contains.
    public int exactCount() {
        return exactCount;
    }

    // Exposes how many namespace wildcards this rule set contains.
    public int namespaceCount() {
        return namespaceCount;
    }

    // Exposes how many suffix wildcards this rule set contains.
    public int suffixCount() {
        return suffixCount;
    }

    // Exposes how many prefix wildcards this rule set contains.
    public int prefixCount() {
        return prefixCount;
    }

    // Exposes how many rules were successfully parsed into this rule set.
    public int size() {
        return entries.size();
    }

    /**
     * Splits at the first "=" into a pattern and a number, clamps the number, then classifies the
     * pattern. Example: with bounds 0.5 and 4.0, "minecraft:zombie=9" parses 9.0, which is clamped
     * to 4.0 with a warning and becomes an EXACT entry for minecraft:zombie.
     */
    private static Entry parseEntry(
        String raw,
        String ruleDescription,
        double minMultiplier,
        double maxMultiplier
    ) {
        if (raw == null) {
            return null;
        }

        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return null;
        }

        int equals = value.indexOf('=');
        // Rejects text with no "=", a leading "=" (empty pattern) or a trailing "=" (empty
        // number).
        if (equals <= 0 || equals == value.length() - 1) {
            LogHandler.warn("Ignoring invalid " + ruleDescription + " rule: " + raw);
            return null;
        }

        String pattern = value.substring(0, equals).trim();
        String weightText = value.substring(equals + 1).trim();
        double multiplier;
        try {
            multiplier = Double.parseDouble(weightText);
        } catch (NumberFormatException ex) {
            LogHandler.warn("Ignoring invalid " + ruleDescription + " multiplier: " + raw);
            return null;
        }
        // Clamping runs before the pattern is checked, so a clamp warning can be logged for a rule
        // that is then rejected.
        double clamped = Math.max(minMultiplier, Math.min(maxMultiplier, multiplier));
        if (clamped != multiplier) {
            LogHandler.warn("Clamped " + ruleDescription + " multiplier for rule '" + pattern + "' from "
                + multiplier + " to " + clamped);
        }

        if (pattern.endsWith(":*")) {
            String namespace = pattern.substring(0, pattern.length() - 2).trim();
            if (namespace.isEmpty() || !Identifier.isValidNamespace(namespace)) {
                LogHandler.warn("Ignoring invalid " + ruleDescription + " namespace rule: " + raw);
                return null;
            }
            // Namespace entries store an empty value, which matches never reads for this kind.
            return new Entry(Kind.NAMESPACE, namespace, "", clamped);
        }

        int colon = pattern.indexOf(':');
        int star = pattern.indexOf('*');
        // This is the same shape test as in the block rules: a namespace before the colon and a
        // single "*" after it.
        if (colon > 0 && star > colon && pattern.indexOf('*', star + 1) == -1) {
            String namespace = pattern.substring(0, colon).trim();
            String pathPattern = pattern.substring(colon + 1).trim();
            if (!Identifier.isValidNamespace(namespace)) {
                LogHandler.warn("Ignoring invalid " + ruleDescription + " wildcard rule: " + raw);
                return null;
            }

            if (pathPattern.startsWith("*") && pathPattern.length() > 1) {
                String suffix = pathPattern.substring(1).trim();
                if (!Identifier.isValidPath(suffix)) {
                    LogHandler.warn("Ignoring invalid " + ruleDescription + " suffix rule: " + raw);
                    return null;
                }
                return new Entry(Kind.SUFFIX, namespace, suffix, clamped);
            }

            if (pathPattern.endsWith("*") && pathPattern.length() > 1) {
                String prefix = pathPattern.substring(0, pathPattern.length() - 1).trim();
                if (!Identifier.isValidPath(prefix)) {
                    LogHandler.warn("Ignoring invalid " + ruleDescription + " prefix rule: " + raw);
                    return null;
                }
                return new Entry(Kind.PREFIX, namespace, prefix, clamped);
            }
        }

        Identifier id = Identifier.tryParse(pattern);
        if (id == null) {
            LogHandler.warn("Ignoring invalid " + ruleDescription + " exact rule: " + raw);
            return null;
        }
        // Exact entries are stored as separate namespace and path strings, which matches compares
        // one by one.
        return new Entry(Kind.EXACT, id.getNamespace(), id.getPath(), clamped);
    }

    private enum Kind {
        EXACT,
        NAMESPACE,
        SUFFIX,
        PREFIX
    }

    /**
     * value holds the path for EXACT and the fragment for SUFFIX and PREFIX, and it is empty for
     * NAMESPACE.
     */
    private record Entry(Kind kind, String namespace, String value, double multiplier) {
        private boolean matches(Identifier entityId, String testNamespace, String testPath) {
            return switch (kind) {
                case EXACT -> entityId.getNamespace().equals(namespace) && entityId.getPath().equals(value);
                case NAMESPACE -> testNamespace.equals(namespace);
                case SUFFIX -> testNamespace.equals(namespace) && testPath.endsWith(value);
                case PREFIX -> testNamespace.equals(namespace) && testPath.startsWith(value);
            };
        }
    }
}
