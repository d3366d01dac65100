/* Stand-in for Forge 47 (not Forge): net.minecraftforge.common.ForgeConfigSpec, a config schema whose values are read from and
 * written to a night-config CommentedConfig (the TOML file ConfigTracker opens). Loading corrects the file: missing or invalid
 * entries become their defaults (numbers out of range are clamped, invalid list elements dropped), unknown entries are removed,
 * comments are written, and the corrected file is saved. */
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;

public class ForgeConfigSpec {
    private final List<ValueSpec> specs;
    private final Map<List<String>, String> levelComments;
    @Nullable
    private CommentedConfig childConfig;

    private ForgeConfigSpec(List<ValueSpec> specs, Map<List<String>, String> levelComments) {
        this.specs = specs;
        this.levelComments = levelComments;
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    /** Host (ModConfig): the loaded data, or null when unloaded. */
    public void acceptConfig(@Nullable CommentedConfig data) {
        this.childConfig = data;
    }

    /** Fixes the config in place; returns the number of changes (values, removed keys, comments). */
    public int correct(CommentedConfig config) {
        return correct(config, true);
    }

    private int correct(CommentedConfig config, boolean fix) {
        int changes = 0;
        Set<List<String>> known = new HashSet<>();
        for (ValueSpec spec : specs) {
            known.add(spec.path);
            for (int i = 1; i < spec.path.size(); i++) known.add(spec.path.subList(0, i));
            Object value = config.get(spec.path);
            if (!spec.test(value)) {
                changes++;
                if (fix) config.set(spec.path, spec.correct(value));
            }
            if (spec.comment != null && !Objects.equals(spec.comment, config.getComment(spec.path))) {
                changes++;
                if (fix) config.setComment(spec.path, spec.comment);
            }
        }
        for (Map.Entry<List<String>, String> e : levelComments.entrySet()) {
            if (config.get(e.getKey()) instanceof Config && !Objects.equals(e.getValue(), config.getComment(e.getKey()))) {
                changes++;
                if (fix) config.setComment(e.getKey(), e.getValue());
            }
        }
        changes += removeUnknown(config, new ArrayList<>(), known, fix);
        return changes;
    }

    private static int removeUnknown(Config config, List<String> prefix, Set<List<String>> known, boolean fix) {
        int changes = 0;
        for (String key : new ArrayList<>(config.valueMap().keySet())) {
            List<String> path = new ArrayList<>(prefix);
            path.add(key);
            Object value = config.valueMap().get(key);
            if (!known.contains(path)) {
                changes++;
                if (fix) config.valueMap().remove(key);
            } else if (value instanceof Config sub) {
                changes += removeUnknown(sub, path, known, fix);
            }
        }
        return changes;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    // ------------------------------------------------------------------ schema

    private static final class ValueSpec {
        final List<String> path;
        final Supplier<?> defaultSupplier;
        final Predicate<Object> validator;
        final java.util.function.Function<Object, Object> corrector;
        @Nullable
        final String comment;

        ValueSpec(List<String> path, Supplier<?> defaultSupplier, Predicate<Object> validator,
                  java.util.function.Function<Object, Object> corrector, @Nullable String comment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.corrector = corrector;
            this.comment = comment;
        }

        boolean test(@Nullable Object value) {
            return value != null && validator.test(value);
        }

        Object correct(@Nullable Object value) {
            Object fixed = value == null ? null : corrector.apply(value);
            return fixed != null ? fixed : defaultSupplier.get();
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ValueSpec> specs = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> pendingComment = new ArrayList<>();

        public Builder comment(String comment) {
            pendingComment.add(comment);
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (!pendingComment.isEmpty()) {
                levelComments.put(List.copyOf(currentPath), takeComment(null));
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        @Nullable
        private String takeComment(@Nullable String extra) {
            List<String> lines = new ArrayList<>();
            for (String c : pendingComment) lines.add(" " + c);
            if (extra != null) lines.add(" " + extra);
            pendingComment.clear();
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value, Supplier<?> def, Predicate<Object> validator,
                                                 java.util.function.Function<Object, Object> corrector, @Nullable String extraComment) {
            specs.add(new ValueSpec(value.path, def, validator, corrector, takeComment(extraComment)));
            values.add(value);
            return value;
        }

        // ---- generic values

        public BooleanValue define(String path, boolean defaultValue) {
            return define(split(path), defaultValue);
        }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            List<String> full = fullPath(path);
            return add(new BooleanValue(full, () -> defaultValue), () -> defaultValue,
                    o -> o instanceof Boolean, o -> o instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
                            ? Boolean.valueOf(s) : null, null);
        }

        // ---- numbers

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            List<String> full = fullPath(split(path));
            return add(new IntValue(full, () -> defaultValue), () -> defaultValue,
                    o -> o instanceof Integer i && i >= min && i <= max,
                    o -> o instanceof Number n ? (Object) (int) Math.max(min, Math.min(max, clampLong(n))) : null,
                    "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            List<String> full = fullPath(split(path));
            return add(new DoubleValue(full, () -> defaultValue), () -> defaultValue,
                    o -> o instanceof Double d && d >= min && d <= max,
                    o -> o instanceof Number n && !Double.isNaN(n.doubleValue())
                            ? (Object) Math.max(min, Math.min(max, n.doubleValue())) : null,
                    "Range: " + min + " ~ " + max);
        }

        private static long clampLong(Number n) {
            return n instanceof Double || n instanceof Float ? Math.round(n.doubleValue()) : n.longValue();
        }

        // ---- enums (stored by name)

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return defineEnum(path, defaultValue, defaultValue.getDeclaringClass().getEnumConstants());
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) {
            return defineEnum(path, defaultValue, Arrays.asList(acceptableValues));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, Collection<V> acceptableValues) {
            List<String> full = fullPath(split(path));
            Class<V> cls = defaultValue.getDeclaringClass();
            List<String> names = new ArrayList<>();
            for (V v : acceptableValues) names.add(v.name());
            Predicate<Object> valid = o -> {
                V v = EnumValue.parse(cls, o);
                return v != null && acceptableValues.contains(v) && (o instanceof String s) && s.equals(v.name());
            };
            return add(new EnumValue<>(full, () -> defaultValue, cls), defaultValue::name, valid,
                    o -> {
                        V v = EnumValue.parse(cls, o);
                        return v != null && acceptableValues.contains(v) ? v.name() : null;
                    },
                    "Allowed Values: " + String.join(", ", names));
        }

        // ---- lists

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(specs), Collections.unmodifiableMap(new LinkedHashMap<>(levelComments)));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    // ------------------------------------------------------------------ values

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final Supplier<T> defaultSupplier;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        /** The current value; throws IllegalStateException while the config is not loaded, as Forge does. */
        @Override
        public T get() {
            if (spec == null || spec.childConfig == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return getRaw(spec.childConfig.get(path));
        }

        @SuppressWarnings("unchecked")
        T getRaw(@Nullable Object raw) {
            return raw == null ? defaultSupplier.get() : (T) raw;
        }

        Object toStored(T value) {
            return value;
        }

        /** Changes the loaded value (not saved until {@link #save()}). */
        public void set(T value) {
            if (spec == null || spec.childConfig == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            }
            // This stub has no save() on ConfigValue, unlike Forge's, so a value set here stays
            // only in the loaded config.
            spec.childConfig.set(path, toStored(value));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        Integer getRaw(@Nullable Object raw) {
            return raw instanceof Number n ? n.intValue() : defaultSupplier.get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        Double getRaw(@Nullable Object raw) {
            return raw instanceof Number n ? n.doubleValue() : defaultSupplier.get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(List<String> path, Supplier<T> defaultSupplier, Class<T> clazz) {
            super(path, defaultSupplier);
            this.clazz = clazz;
        }

        @Nullable
        static <V extends Enum<V>> V parse(Class<V> cls, @Nullable Object raw) {
            if (cls.isInstance(raw)) return cls.cast(raw);
            if (raw instanceof String s) {
                for (V v : cls.getEnumConstants()) {
                    if (v.name().equalsIgnoreCase(s.trim())) return v;
                }
            }
            return null;
        }

        @Override
        T getRaw(@Nullable Object raw) {
            T v = parse(clazz, raw);
            return v != null ? v : defaultSupplier.get();
        }

        @Override
        Object toStored(T value) {
            return value.name();
        }
    }

    @Override
    public String toString() {
        return "ForgeConfigSpec[" + specs.size() + " values]";
    }
}
