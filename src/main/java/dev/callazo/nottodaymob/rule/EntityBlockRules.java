/*
 * Turns config strings such as "minecraft:zombie", "minecraft:*", "minecraft:*_golem" or
 * "minecraft:zom*" into an immutable rule set and answers whether an entity id is blocked, and by
 * which rule. parse sends each string through parseRule, parsePattern and parseDimensions. Rules
 * without a dimensions clause go into per-kind lookup sets, while rules with one are kept as an
 * ordered list of ScopedRule. Lookups check the global sets first and use the scoped list only
 * when a dimension is given. Both kinds of result are memoized in concurrent maps, keyed by entity
 * id or by entity and dimension id, and since the rule data never changes after construction,
 * cached answers never go stale.
 */
package dev.callazo.nottodaymob.rule;

import dev.callazo.nottodaymob.util.LogHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// Matches parsed entity block rules against entity ids and block reasons.
public final class EntityBlockRules {
    private final Set<Identifier> exactIds;
    private final Set<String> namespaceWildcards;
    /**
     * Suffix fragments are grouped by namespace, so a lookup only scans the fragments of the
     * entity's own namespace; prefixWildcardsByNamespace below uses the same layout.
     */
    private final Map<String, Set<String>> suffixWildcardsByNamespace;
    private final Map<String, Set<String>> prefixWildcardsByNamespace;
    /**
     * Rules carrying a dimensions clause, in config order; they bypass the per-kind sets and are
     * tested one by one so that the first listed match is reported.
     */
    private final List<ScopedRule> scopedRules;
    /**
     * These counts cover global and scoped rules alike: a repeated global rule is counted once,
     * but each scoped rule adds one even if it repeats another.
     */
    private final int exactCount;
    private final int namespaceWildcardCount;
    private final int suffixWildcardCount;
    private final int prefixWildcardCount;
    /**
     * Shared sentinel for "no rule matched". ConcurrentHashMap cannot hold null values, so storing
     * this instead lets a miss be cached rather than recomputed on every lookup.
     */
    private static final MatchResult NO_MATCH = new MatchResult(null);
    /**
     * Memo of global results per entity id; it is never cleared and grows with each distinct id
     * looked up.
     */
    private final Map<Identifier, MatchResult> matchCache;
    /**
     * Memo of scoped results keyed by entity id plus dimension id, filled only after the global
     * check has missed.
     */
    private final Map<ScopedCacheKey, MatchResult> scopedMatchCache;

    private EntityBlockRules(
        Set<Identifier> exactIds,
        Set<String> namespaceWildcards,
        Map<String, Set<String>> suffixWildcardsByNamespace,
        Map<String, Set<String>> prefixWildcardsByNamespace,
        List<ScopedRule> scopedRules,
        int exactCount,
        int namespaceWildcardCount,
        int suffixWildcardCount,
        int prefixWildcardCount
    ) {
        // Every collection, including the inner sets of both wildcard maps, is copied into an
        // immutable form, so later changes to the caller's collections cannot invalidate cached
        // results.
        this.exactIds = Set.copyOf(exactIds);
        this.namespaceWildcards = Set.copyOf(namespaceWildcards);
        Map<String, Set<String>> copiedSuffixes = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : suffixWildcardsByNamespace.entrySet()) {
            copiedSuffixes.put(entry.getKey(), Set.copyOf(entry.getValue()));
        }
        this.suffixWildcardsByNamespace = Map.copyOf(copiedSuffixes);
        Map<String, Set<String>> copiedPrefixes = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : prefixWildcardsByNamespace.entrySet()) {
            copiedPrefixes.put(entry.getKey(), Set.copyOf(entry.getValue()));
        }
        this.prefixWildcardsByNamespace = Map.copyOf(copiedPrefixes);
        this.scopedRules = List.copyOf(scopedRules);
        this.exactCount = exactCount;
        this.namespaceWildcardCount = namespaceWildcardCount;
        this.suffixWildcardCount = suffixWildcardCount;
        this.prefixWildcardCount = prefixWildcardCount;
        this.matchCache = new ConcurrentHashMap<>();
        this.scopedMatchCache = new ConcurrentHashMap<>();
    }

    // Provides an empty rule set that blocks nothing.
    public static EntityBlockRules empty() {
        return new EntityBlockRules(
            Collections.emptySet(),
            Collections.emptySet(),
            Collections.emptyMap(),
            Collections.emptyMap(),
            Collections.emptyList(),
            0,
            0,
            0,
            0
        );
    }

    // Parses raw config strings into a matched rule set.
    public static EntityBlockRules parse(Collection<String> rawRules) {
        Set<Identifier> exactIds = new HashSet<>();
        Set<String> namespaceWildcards = new HashSet<>();
        Map<String, Set<String>> suffixWildcardsByNamespace = new HashMap<>();
        Map<String, Set<String>> prefixWildcardsByNamespace = new HashMap<>();
        List<ScopedRule> scopedRules = new ArrayList<>();
        int exactCount = 0;
        int namespaceWildcardCount = 0;
        int suffixWildcardCount = 0;
        int prefixWildcardCount = 0;

        // Null, blank and malformed entries yield null and are skipped; parseRule logs a warning
        // for the malformed ones.
        for (String raw : rawRules) {
            ParsedRule parsedRule = parseRule(raw);
            if (parsedRule == null) {
                continue;
            }

            // Rules without a dimensions clause apply everywhere and are bucketed by kind; a set's
            // add returning false marks a duplicate, which is not counted again.
            if (parsedRule.dimensions() == null) {
                switch (parsedRule.matcher().kind()) {
                    case EXACT -> {
                        if (exactIds.add(parsedRule.matcher().exactId())) {
                            exactCount++;
                        }
                    }
                    case NAMESPACE -> {
                        if (namespaceWildcards.add(parsedRule.matcher().namespace())) {
                            namespaceWildcardCount++;
                        }
                    }
                    case SUFFIX -> {
                        Set<String> suffixes = suffixWildcardsByNamespace
                            .computeIfAbsent(parsedRule.matcher().namespace(), ignored -> new HashSet<>());
                        if (suffixes.add(parsedRule.matcher().pathFragment())) {
                            suffixWildcardCount++;
                        }
                    }
                    case PREFIX -> {
                        Set<String> prefixes = prefixWildcardsByNamespace
                            .computeIfAbsent(parsedRule.matcher().namespace(), ignored -> new HashSet<>());
                        if (prefixes.add(parsedRule.matcher().pathFragment())) {
                            prefixWildcardCount++;
                        }
                    }
                }
                continue;
            }

            // Scoped rules keep their matcher and dimension set together, and they are counted
            // under their kind without any duplicate check.
            scopedRules.add(new ScopedRule(parsedRule.matcher(), parsedRule.dimensions(), parsedRule.origin()));
            switch (parsedRule.matcher().kind()) {
                case EXACT -> exactCount++;
                case NAMESPACE -> namespaceWildcardCount++;
                case SUFFIX -> suffixWildcardCount++;
                case PREFIX -> prefixWildcardCount++;
            }
        }

        return new EntityBlockRules(
            exactIds,
            namespaceWildcards,
            suffixWildcardsByNamespace,
            prefixWildcardsByNamespace,
            scopedRules,
            exactCount,
            namespaceWildcardCount,
            suffixWildcardCount,
            prefixWildcardCount
        );
    }

    // Check whether the supplied entity type is blocked by these rules.
    public boolean matches(Identifier entityId, ResourceKey<Level> dimension) {
        // Delegates to the dimension-aware lookup, so global rules apply in every dimension and
        // scoped ones only in their own; a null dimension restricts the check to global rules.
        return findMatchingRule(entityId, dimension) != null;
    }

    // Returns the specific rule entry that triggered a global block, if any.
    public String findMatchingRule(Identifier entityId) {
        if (entityId == null) {
            return null;
        }

        // computeIfAbsent runs computeGlobalMatch once per id and stores either a hit or NO_MATCH,
        // whose origin is null.
        MatchResult result = matchCache.computeIfAbsent(entityId, this::computeGlobalMatch);
        return result.origin();
    }

    // Returns the specific global or dimension-scoped rule entry that triggered a block, if any.
    public String findMatchingRule(Identifier entityId, ResourceKey<Level> dimension) {
        if (entityId == null) {
            return null;
        }

        // Global rules win over scoped ones, so a rule with a dimensions clause is reported only
        // when no global rule covers the entity.
        String globalOrigin = findMatchingRule(entityId);
        if (globalOrigin != null) {
            return globalOrigin;
        }

        // Without a dimension no scoped rule can apply, and with no scoped rules the lookup would
        // only fill the cache with misses.
        if (dimension == null || scopedRules.isEmpty()) {
            return null;
        }

        // The key uses the dimension's identifier, while the lambda captures the original
        // ResourceKey because computeScopedMatch tests it against sets of ResourceKey.
        MatchResult result = scopedMatchCache.computeIfAbsent(
            new ScopedCacheKey(entityId, dimension.identifier()),
            ignored -> computeScopedMatch(entityId, dimension)
        );
        return result.origin();
    }

    /**
     * Checks the kinds in a fixed order (exact id, namespace, suffix, prefix) and returns the
     * first hit, with its rule text rebuilt rather than taken from the config line. Example: for
     * minecraft:cave_spider with rules minecraft:*_spider and minecraft:cave*, the suffix set is
     * checked first, so the origin is "minecraft:*_spider".
     */
    private MatchResult computeGlobalMatch(Identifier entityId) {
        if (exactIds.contains(entityId)) {
            return new MatchResult(entityId.toString());
        }

        String namespace = entityId.getNamespace();

        // namespace wildcard
        if (namespaceWildcards.contains(namespace)) {
            return new MatchResult(namespace + ":*");
        }

        String path = entityId.getPath();

        // suffix wildcards
        Set<String> suffixes = suffixWildcardsByNamespace.get(namespace);
        if (suffixes != null && !suffixes.isEmpty()) {
            // The sets are hashed, so when several fragments of one namespace match, which one is
            // reported is not fixed; the blocked or not-blocked answer is the same either way.
            for (String suffix : suffixes) {
                if (path.endsWith(suffix)) {
                    return new MatchResult(namespace + ":*" + suffix);
                }
            }
        }

        // prefix wildcards
        Set<String> prefixes = prefixWildcardsByNamespace.get(namespace);
        if (prefixes != null && !prefixes.isEmpty()) {
            for (String prefix : prefixes) {
                if (path.startsWith(prefix)) {
                    return new MatchResult(namespace + ":" + prefix + "*");
                }
            }
        }

        return NO_MATCH;
    }

    /**
     * Walks the scoped rules in config order and returns the first whose dimension set contains
     * the key and whose matcher accepts the entity; its origin is the full lowercased rule line,
     * clause included.
     */
    private MatchResult computeScopedMatch(Identifier entityId, ResourceKey<Level> dimension) {
        String namespace = entityId.getNamespace();
        String path = entityId.getPath();

        for (ScopedRule scopedRule : scopedRules) {
            if (!scopedRule.dimensions().contains(dimension)) {
                continue;
            }
            if (!scopedRule.matcher().matches(entityId, namespace, path)) {
                continue;
            }
            return new MatchResult(scopedRule.origin());
        }

        return NO_MATCH;
    }

    // Exposes how many exact ids this rule set contains.
    public int exactCount() {
        return exactCount;
    }

    // Exposes how many namespace wildcards this rule set contains.
    public int namespaceCount() {
        return namespaceWildcardCount;
    }

    // Exposes how many suffix wildcards this rule set contains.
    public int suffixCount() {
        return suffixWildcardCount;
    }

    // Exposes how many prefix wildcards this rule set contains.
    public int prefixCount() {
        return prefixWildcardCount;
    }

    /**
     * Number of rules carrying a dimensions clause; these are also included in the four per-kind
     * counts.
     */
    public int scopedRuleCount() {
        return scopedRules.size();
    }

    /**
     * Splits a rule into its pattern and optional "|key=value" clauses; only a single dimensions
     * clause is accepted, and any other key rejects the whole rule. Example: "Minecraft:*_Spider |
     * dimensions=minecraft:the_nether" is lowercased and split into the pattern
     * "minecraft:*_spider " and the clause " dimensions=minecraft:the_nether", giving a suffix
     * matcher scoped to the nether.
     */
    private static ParsedRule parseRule(String raw) {
        if (raw == null) {
            return null;
        }
        // Lowercasing makes config ids case-insensitive, and this lowercased text becomes the
        // origin reported for scoped matches.
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return null;
        }

        // split drops trailing empty strings, so a trailing "|" adds no clause, while an input
        // made only of "|" characters yields no segments at all.
        String[] segments = value.split("\\|");
        if (segments.length == 0) {
            return null;
        }

        PatternMatcher matcher = parsePattern(raw, segments[0]);
        if (matcher == null) {
            return null;
        }

        // Stays null when no clause is present, which is how parse tells global rules from scoped
        // ones.
        Set<ResourceKey<Level>> dimensions = null;
        for (int i = 1; i < segments.length; i++) {
            String segment = segments[i].trim();
            if (segment.isEmpty()) {
                LogHandler.warn("Ignoring invalid entity rule: " + raw);
                return null;
            }

            int equals = segment.indexOf('=');
            // Rejects a clause whose "=" is missing, first or last, such as "dimensions=" or
            // "=minecraft:overworld".
            if (equals <= 0 || equals == segment.length() - 1) {
                LogHandler.warn("Ignoring invalid entity rule clause: " + raw);
                return null;
            }

            String key = segment.substring(0, equals).trim();
            String clauseValue = segment.substring(equals + 1).trim();
            if (key.isEmpty() || clauseValue.isEmpty()) {
                LogHandler.warn("Ignoring invalid entity rule clause: " + raw);
                return null;
            }
            if (!"dimensions".equals(key)) {
                LogHandler.warn("Ignoring unsupported entity rule clause: " + raw);
                return null;
            }
            if (dimensions != null) {
                LogHandler.warn("Ignoring duplicate dimensions clause in entity rule: " + raw);
                return null;
            }
            dimensions = parseDimensions(raw, clauseValue);
            if (dimensions == null) {
                return null;
            }
        }

        return new ParsedRule(matcher, dimensions, value);
    }

    /**
     * Tries the namespace form "ns:*" first, then a single "*" at the start or end of the path,
     * and otherwise parses the text as a plain id. A "*" in the middle of the path, or more than
     * one "*", matches neither wildcard branch and is handed to Identifier.tryParse.
     */
    private static PatternMatcher parsePattern(String raw, String patternText) {
        String value = patternText.trim();
        if (value.isEmpty()) {
            LogHandler.warn("Ignoring invalid entity rule: " + raw);
            return null;
        }

        if (value.endsWith(":*")) {
            String namespace = value.substring(0, value.length() - 2).trim();
            if (namespace.isEmpty() || !Identifier.isValidNamespace(namespace)) {
                LogHandler.warn("Ignoring invalid namespace wildcard rule: " + raw);
                return null;
            }
            return PatternMatcher.namespace(namespace);
        }

        int colon = value.indexOf(':');
        int star = value.indexOf('*');
        // Requires a namespace before the colon and exactly one "*" after it; "ns:*" never reaches
        // this point because the branch above has already taken it.
        if (colon > 0 && star > colon && value.indexOf('*', star + 1) == -1) {
            String namespace = value.substring(0, colon).trim();
            String pathPattern = value.substring(colon + 1).trim();
            if (!Identifier.isValidNamespace(namespace)) {
                LogHandler.warn("Ignoring invalid wildcard rule: " + raw);
                return null;
            }

            // The length check keeps a lone "*" path out of this branch; the remaining fragment
            // must be a valid path, so "*_golem" gives the suffix "_golem".
            if (pathPattern.startsWith("*") && pathPattern.length() > 1) {
                String suffix = pathPattern.substring(1).trim();
                if (!Identifier.isValidPath(suffix)) {
                    LogHandler.warn("Ignoring invalid suffix wildcard rule: " + raw);
                    return null;
                }
                return PatternMatcher.suffix(namespace, suffix);
            }

            if (pathPattern.endsWith("*") && pathPattern.length() > 1) {
                String prefix = pathPattern.substring(0, pathPattern.length() - 1).trim();
                if (!Identifier.isValidPath(prefix)) {
                    LogHandler.warn("Ignoring invalid prefix wildcard rule: " + raw);
                    return null;
                }
                return PatternMatcher.prefix(namespace, prefix);
            }
        }

        Identifier id = Identifier.tryParse(value);
        if (id == null) {
            LogHandler.warn("Ignoring invalid entity rule: " + raw);
            return null;
        }
        return PatternMatcher.exact(id);
    }

    /**
     * Parses a comma-separated list of dimension ids into level keys; any blank or unparseable
     * entry rejects the whole rule, and repeated ids collapse in the set. The ids are not checked
     * against any registry here.
     */
    private static Set<ResourceKey<Level>> parseDimensions(String raw, String clauseValue) {
        Set<ResourceKey<Level>> dimensions = new HashSet<>();
        for (String entry : clauseValue.split(",")) {
            String dimensionText = entry.trim();
            if (dimensionText.isEmpty()) {
                LogHandler.warn("Ignoring invalid dimensions clause in entity rule: " + raw);
                return null;
            }

            Identifier dimensionId = Identifier.tryParse(dimensionText);
            if (dimensionId == null) {
                LogHandler.warn("Ignoring invalid dimension in entity rule: " + raw);
                return null;
            }

            dimensions.add(ResourceKey.create(Registries.DIMENSION, dimensionId));
        }

        // A value made only of commas, such as ",", splits into no entries at all and lands here.
        if (dimensions.isEmpty()) {
            LogHandler.warn("Ignoring empty dimensions clause in entity rule: " + raw);
            return null;
        }

        return Set.copyOf(dimensions);
    }

    private enum MatchKind {
        EXACT,
        NAMESPACE,
        SUFFIX,
        PREFIX
    }

    /**
     * dimensions is null for a global rule; origin is the trimmed, lowercased config line.
     */
    private record ParsedRule(
        PatternMatcher matcher,
        Set<ResourceKey<Level>> dimensions,
        String origin
    ) {
    }

    private record ScopedRule(
        PatternMatcher matcher,
        Set<ResourceKey<Level>> dimensions,
        String origin
    ) {
    }

    private record ScopedCacheKey(Identifier entityId, Identifier dimensionId) {
    }

    private record MatchResult(String origin) {
    }

    /**
     * One tagged record covers all four kinds, and only the fields of its kind are set: exactId
     * for EXACT, and namespace plus pathFragment for the wildcards, which are the only ones
     * matches reads.
     */
    private record PatternMatcher(
        MatchKind kind,
        Identifier exactId,
        String namespace,
        String pathFragment
    ) {

        private static PatternMatcher exact(Identifier exactId) {
            return new PatternMatcher(MatchKind.EXACT, exactId, null, null);
        }

        private static PatternMatcher namespace(String namespace) {
            return new PatternMatcher(MatchKind.NAMESPACE, null, namespace, null);
        }

        private static PatternMatcher suffix(String namespace, String suffix) {
            return new PatternMatcher(MatchKind.SUFFIX, null, namespace, suffix);
        }

        private static PatternMatcher prefix(String namespace, String prefix) {
            return new PatternMatcher(MatchKind.PREFIX, null, namespace, prefix);
        }

        /**
         * Namespace and path are passed in already split, so a scan over many scoped rules splits
         * the id only once.
         */
        private boolean matches(Identifier entityId, String testNamespace, String testPath) {
            return switch (kind) {
                case EXACT -> exactId.equals(entityId);
                case NAMESPACE -> namespace.equals(testNamespace);
                case SUFFIX -> namespace.equals(testNamespace) && testPath.endsWith(pathFragment);
                case PREFIX -> namespace.equals(testNamespace) && testPath.startsWith(pathFragment);
            };
        }
    }
}
