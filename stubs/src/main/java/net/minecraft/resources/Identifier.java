// Stand-in for the game's Identifier: a namespaced id such as minecraft:zombie.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike the game's Identifier, this one is not Comparable, so ids have no natural sort order
 * here.
 */
public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** A bare path gets the minecraft namespace. Returns null when either part is invalid. */
    @Nullable
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon >= 0 ? text.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? text.substring(colon + 1) : text;
        if (colon == 0) {
            namespace = "minecraft";
        }
        return isValidNamespace(namespace) && isValidPath(path) ? new Identifier(namespace, path) : null;
    }

    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) {
            // The game throws its own identifier exception type here; the stub throws
            // IllegalArgumentException instead.
            throw new IllegalArgumentException("Invalid id: " + text);
        }
        return id;
    }

    public static boolean isValidNamespace(String namespace) {
        return namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    public static boolean isValidPath(String path) {
        return path.chars().allMatch(c -> c == '/' || c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
