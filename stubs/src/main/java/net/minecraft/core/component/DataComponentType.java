// Stand-in for the game's item data component type: a typed key for an item stack's data.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
