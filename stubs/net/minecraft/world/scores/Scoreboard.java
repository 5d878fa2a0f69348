// Stand-in for Minecraft's Scoreboard.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfMember = new HashMap<>();

    public PlayerTeam m_83489_(String name) { return teams.get(name); }
    public PlayerTeam m_83492_(String name) { return teams.computeIfAbsent(name, PlayerTeam::new); }
    public PlayerTeam getPlayersTeam(String member) { return teamOfMember.get(member); }
    /**
     * Keeps only the member-to-team map, whereas Minecraft also updates the team's own player set.
     */
    public boolean m_6546_(String member, PlayerTeam team) { return teamOfMember.put(member, team) != team; }
}
