// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Scoreboard;

public class Level {
    public final boolean f_46443_;
    public final List<Entity> entities = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();

    public Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    public Scoreboard m_6188_() { return scoreboard; }

    /**
     * Accepts any entity on either side, whereas Minecraft's server level rejects a repeated UUID.
     */
    public boolean m_7967_(Entity entity) {
        entity.onAddedToWorld();
        return entities.add(entity);
    }

    public void m_7106_(Object particle, double... position) {}
}
