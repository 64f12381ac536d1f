// Stand-in for Minecraft's CompoundTag: named strings, ints and tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Integer i ? Optional.of(i) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    /**
     * A nested compound is replaced whole here, where Minecraft merges nested compounds key by
     * key.
     */
    public CompoundTag merge(CompoundTag other) {
        values.putAll(other.values);
        return this;
    }
}
