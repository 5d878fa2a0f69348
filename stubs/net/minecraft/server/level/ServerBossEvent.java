// Stand-in for Minecraft's boss bar.
package net.minecraft.server.level;

public class ServerBossEvent {
    public float progress = 1;
    public boolean shown = true;

    /**
     * Only stores the value, whereas Minecraft's boss bar also sends changes to its viewers.
     */
    public void m_142711_(float progress) { this.progress = progress; }
    public void m_7706_() { shown = false; }
}
