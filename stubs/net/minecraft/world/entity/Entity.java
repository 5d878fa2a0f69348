// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    protected final RandomSource f_19796_ = new RandomSource();
    public final Set<String> tags = new HashSet<>();
    public Component customName;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private RemovalReason removalReason;

    public enum RemovalReason { DISCARDED }

    protected Entity(EntityType<?> type, Level level) {
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public String m_6302_() { return uuid.toString(); }
    public Team m_5647_() { return level.m_6188_().getPlayersTeam(m_6302_()); }
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public void m_6593_(Component name) { customName = name; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) { removalReason = reason; }
    public void tick() {}
    public void onAddedToWorld() {}
    protected abstract void m_7380_(CompoundTag tag);
    protected abstract void m_7378_(CompoundTag tag);

    /**
     * Saves only the UUID and subclass data, whereas Minecraft's Entity also saves position,
     * motion, tags, name and more.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) { tag.m_128362_("UUID", uuid); m_7380_(tag); return tag; }
    /**
     * A save without a four-int UUID throws here, whereas Minecraft's load keeps the current UUID
     * in that case.
     */
    public void load(CompoundTag tag) { uuid = tag.m_128342_("UUID"); m_7378_(tag); }
}
