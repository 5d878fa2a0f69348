// Stand-in for Minecraft's PathfinderMob, holding the living entity's health.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Entity {
    /**
     * Maximum health is a plain field here, whereas Minecraft takes it from the entity's
     * attribute.
     */
    protected float maxHealth = 20;
    private float health = 20;

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, maxHealth)); }
    public float m_21233_() { return maxHealth; }
    public float m_21223_() { return health; }
    public boolean m_21224_() { return health <= 0; }
    protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }
    protected void m_7378_(CompoundTag tag) { m_21153_(tag.m_128457_("Health")); }
}
