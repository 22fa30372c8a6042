// Stand-in for NeoForge's config spec: each key's default, comment and validator (or int range).
// Values are read with get(), which throws until the config file has been loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        /** Comment lines for the next key that is defined. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, comment));
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, defaultSupplier, validator, comment));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final String[] comment;
        private T value;
        private boolean loaded;

        ConfigValue(String path, Supplier<T> defaultSupplier, Predicate<Object> validator, String[] comment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
        }

        public String getPath() {
            return path;
        }

        public String getComment() {
            return String.join("\n", comment);
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public boolean test(Object raw) {
            return raw != null && validator.test(raw);
        }

        /** Set by the config loader with a value that passed test, or cleared with null on unload. */
        @SuppressWarnings("unchecked")
        public void setLoaded(Object raw) {
            // Unlike NeoForge, which fills config values from the parsed config file, this stub
            // holds a value only after the caller passes it here. The cast is unchecked, and a
            // null argument makes get throw again.
            value = (T) raw;
            loaded = raw != null;
        }

        @Override
        public T get() {
            if (!loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String[] comment) {
            super(path, () -> defaultValue, raw -> raw instanceof Boolean, comment);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max, String[] comment) {
            super(path, () -> defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max, comment);
        }
    }
}
