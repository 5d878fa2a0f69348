// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    public Entity m_8791_(UUID uuid) {
        return entities.stream().filter(e -> !e.m_213877_() && e.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * Ticks entities only, whereas Minecraft's server level also ticks blocks, chunks and weather.
     */
    public void tick() {
        List.copyOf(entities).stream().filter(e -> !e.m_213877_()).forEach(Entity::tick);
        entities.removeIf(Entity::m_213877_);
    }
}
