// Stand-in for Minecraft's compound tag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void m_128379_(String key, boolean value) { values.put(key, value); }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public void m_128350_(String key, float value) { values.put(key, value); }
    public void m_128362_(String key, UUID value) { values.put(key, NbtUtils.m_129226_(value)); }
    public Tag m_128365_(String key, Tag value) { return (Tag) values.put(key, value); }
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }
    /**
     * These getters need the exact Java type to be stored. Minecraft's CompoundTag converts any
     * numeric tag, so an int stored here and read through m_128457_ gives 0.
     */
    public int m_128451_(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public float m_128457_(String key) { return values.get(key) instanceof Float f ? f : 0; }
    public boolean m_128403_(String key) { return values.get(key) instanceof IntArrayTag t && t.value().length == 4; }
    public UUID m_128342_(String key) { return NbtUtils.m_129233_((Tag) values.get(key)); }
    public boolean m_128425_(String key, int type) { return values.get(key) instanceof Tag t && t.getId() == type; }

    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == type) ? l : new ListTag();
    }
}
