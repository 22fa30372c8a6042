// Stand-in for the game's registries: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public <V extends T> V register(String id, V value) {
        Identifier key = Identifier.parse(id);
        byId.put(key, value);
        byValue.put(value, key);
        return value;
    }

    @Nullable
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Nullable
    public T getValue(@Nullable Identifier id) {
        // Unknown ids give null here, unlike the game's defaulted registries, which return a
        // default.
        return id == null ? null : byId.get(id);
    }
}
