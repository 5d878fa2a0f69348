// Stand-in for the Dark Doppelganger mod's boss.
package net.bandit.darkdoppelganger.entity;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.*;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.*;

public class DarkDoppelgangerEntity extends AbstractSpellCastingMob {
    private final List<UUID> activeMinionUUIDs = new ArrayList<>();
    private boolean secondPhaseTriggered;
    private boolean thirdPhaseTriggered;
    public boolean isClone;
    private boolean musicPlaying;
    private int musicTimer;
    private boolean hasFallenIntoVoid;
    private int teleportCooldown;
    private final ServerBossEvent bossEvent = new ServerBossEvent();
    private int minionSummonCooldown;
    public int goalPhase;

    public DarkDoppelgangerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        applyAttributesFromConfig();
    }

    /**
     * Fixes maximum health at 200 and fills health to it, reading no config. The tests' 0.25 boss
     * bar progress from 50 health rests on this value.
     */
    private void applyAttributesFromConfig() {
        maxHealth = 200;
        m_21153_(maxHealth);
    }

    protected void setFirstPhaseGoals() { goalPhase = 1; }
    protected void setSecondPhaseGoals() { goalPhase = 2; }
    protected void setFinalPhaseGoals() { goalPhase = 3; }
    public void removeMinion(UUID uuid) { activeMinionUUIDs.remove(uuid); }
    protected void stopBossMusic() { musicPlaying = false; }
    public ServerBossEvent getBossEvent() { return bossEvent; }
    public void summonIllusionClones() {}
    public void summonMinions() {}
    public void onAddedToWorld() { createOrJoinDoppelTeam(); }

    protected void createOrJoinDoppelTeam() {
        Scoreboard scoreboard = m_9236_().m_6188_();
        PlayerTeam team = scoreboard.m_83489_("dark_doppelganger_team");
        scoreboard.m_6546_(m_6302_(), team != null ? team : scoreboard.m_83492_("dark_doppelganger_team"));
    }

    public void tick() {
        if (minionSummonCooldown > 0) minionSummonCooldown--;
        if (!isClone) musicPlaying = true;
    }
}
