// Stand-in for Minecraft's PlayerTeam.
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    public final String name;
    public boolean friendlyFire = true;
    /**
     * Starts false here, whereas Minecraft's PlayerTeam starts with it true.
     */
    public boolean seeFriendlyInvisibles;

    public PlayerTeam(String name) { this.name = name; }

    public void m_83355_(boolean friendlyFire) { this.friendlyFire = friendlyFire; }
    public void m_83362_(boolean seeFriendlyInvisibles) { this.seeFriendlyInvisibles = seeFriendlyInvisibles; }
}
