/*
 * Checks with JUnit how the DarkDoppelgangerEntity boss behaves once the mixins are applied:
 * saving and loading, the master links of clones, summons and their cap, team membership, removal,
 * and summons on a client. Each test builds entities through the registry. create makes one that
 * is not in any level, and spawn also adds it to the shared ServerLevel. The tests then inspect
 * state mostly through a fresh save rather than private fields. summoned lists every entity in the
 * level except the given boss. minions decodes the boss's saved ActiveMinions list into UUIDs.
 * saveWith builds input saves for load.
 */
package org.calnono.darkdoppelgangerfix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import net.bandit.darkdoppelganger.entity.*;
import net.minecraft.nbt.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;

class DarkDoppelgangerFixTest {
    /**
     * JUnit makes a new test instance for each test method by default, so every test starts with
     * an empty level and scoreboard.
     */
    private final ServerLevel level = new ServerLevel();

    /**
     * The entity is not added to any level, so onAddedToWorld has not run. A null save keeps the
     * entity's fresh random UUID.
     */
    private static DarkDoppelgangerEntity create(Level level, CompoundTag save) {
        DarkDoppelgangerEntity entity = EntityRegistry.DARK_DOPPELGANGER.get().m_20615_(level);
        if (save != null) entity.load(save);
        return entity;
    }

    /**
     * m_7967_ runs onAddedToWorld before the entity joins the level's list, and that call is what
     * puts it on a team.
     */
    private DarkDoppelgangerEntity spawn(CompoundTag save) {
        DarkDoppelgangerEntity entity = create(level, save);
        level.m_7967_(entity);
        return entity;
    }

    /**
     * Casts every other entity, which assumes the level holds only doppelgangers. The order
     * follows insertion into the level.
     */
    private List<DarkDoppelgangerEntity> summoned(DarkDoppelgangerEntity boss) {
        return level.entities.stream().filter(e -> e != boss).map(e -> (DarkDoppelgangerEntity) e).toList();
    }

    private static CompoundTag save(DarkDoppelgangerEntity entity) {
        return entity.saveWithoutId(new CompoundTag());
    }

    /**
     * Reads the list back through a save, so it shows what the boss would persist. An absent or
     * wrongly typed list decodes as empty.
     */
    private static List<UUID> minions(DarkDoppelgangerEntity entity) {
        return save(entity).m_128437_("ActiveMinions", Tag.TAG_INT_ARRAY).stream().map(NbtUtils::m_129233_).toList();
    }

    /**
     * The given raw tags come first in the list, followed by newMinions fresh random UUIDs, each a
     * four-int array. The save also gets its own random UUID, because load reads one.
     */
    private static CompoundTag saveWith(int newMinions, Tag... minions) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("UUID", UUID.randomUUID());
        ListTag list = new ListTag();
        list.addAll(List.of(minions));
        for (int i = 0; i < newMinions; i++) list.add(NbtUtils.m_129226_(UUID.randomUUID()));
        tag.m_128365_("ActiveMinions", list);
        return tag;
    }

    @Test
    void mixinIsApplied() {
        // Passes only if the class was transformed, since the stub DarkDoppelgangerEntity does not
        // declare IMasterAware itself.
        assertInstanceOf(IMasterAware.class, spawn(null));
    }

    @Test
    void saveWritesMasterAndMinions() {
        DarkDoppelgangerEntity boss = spawn(null);
        boss.summonIllusionClones();
        CompoundTag clone = save(summoned(boss).get(0));
        // The boss has no master, so its save must carry no MasterUUID. The clone's save must name
        // the boss.
        assertFalse(save(boss).m_128403_("MasterUUID"));
        assertEquals(summoned(boss).stream().map(e -> e.m_20148_()).toList(), minions(boss));
        assertTrue(clone.m_128471_("isClone"));
        assertEquals(boss.m_20148_(), clone.m_128342_("MasterUUID"));
    }

    @Test
    void loadRestoresStateButNotItselfAsMasterNorAMalformedMinion() {
        // One entry is a three-int array, which is not a valid UUID, and the other is a valid
        // random UUID. Only the valid one should survive loading, hence the expected size of 1.
        CompoundTag tag = saveWith(1, new IntArrayTag(new int[3]));
        tag.m_128379_("SecondPhase", true);
        tag.m_128405_("TeleportCooldown", 7);
        // With the stub's fixed maximum of 200, a loaded health of 50 gives boss bar progress 50 /
        // 200 = 0.25, as checked below.
        tag.m_128350_("Health", 50);
        // The save names the boss's own UUID as its master, which load must refuse.
        tag.m_128362_("MasterUUID", tag.m_128342_("UUID"));
        DarkDoppelgangerEntity boss = create(level, tag);
        assertEquals(7, save(boss).m_128451_("TeleportCooldown"));
        assertFalse(save(boss).m_128403_("MasterUUID"));
        assertEquals(1, minions(boss).size());
        // SecondPhase set in the save should leave phase 2 goals in place, as setSecondPhaseGoals
        // records.
        assertEquals(2, boss.goalPhase);
        // The entity was only created and never added to the level, so it has to join the shared
        // team during load.
        assertEquals("dark_doppelganger_team", ((PlayerTeam) boss.m_5647_()).name);
        assertEquals(0.25f, boss.getBossEvent().progress);
    }

    @Test
    void onlyClonesTakeAnotherMasterAndLosingItDiscardsThem() {
        DarkDoppelgangerEntity boss = spawn(null), clone = spawn(null);
        IMasterAware aware = (IMasterAware) clone;
        aware.setMaster(boss); // not a clone yet: ignored
        clone.isClone = true;
        aware.setMaster(clone); // itself: refused
        assertNull(aware.getMaster());
        aware.setMaster(boss);
        assertSame(boss, aware.getMaster());
        // Clearing a clone's master is expected to discard the clone, and m_213877_ reports any
        // removal reason.
        aware.setMaster(null);
        assertTrue(clone.m_213877_());
    }

    @Test
    void illusionClonesThenCooldown() {
        DarkDoppelgangerEntity boss = spawn(null);
        boss.summonIllusionClones();
        // Two calls with no tick between them must yield three clones in total, so the second call
        // adds none.
        boss.summonIllusionClones();
        assertEquals(3, summoned(boss).size());
        for (DarkDoppelgangerEntity c : summoned(boss)) {
            // Each clone should have 10 health, the gray custom name, the dark_doppelganger_clone
            // tag and isClone set.
            assertEquals("10 GRAY Doppelganger Clone [dark_doppelganger_clone] true",
                    (int) c.m_21223_() + " " + c.customName.style + " " + c.customName.text + " " + c.tags + " " + c.isClone);
            assertSame(boss, ((IMasterAware) c).getMaster());
        }
    }

    @Test
    void minionsOfABossOnly() {
        DarkDoppelgangerEntity boss = spawn(null);
        boss.summonMinions();
        for (DarkDoppelgangerEntity m : summoned(boss)) {
            assertEquals("60 DARK_GRAY Doppelganger Minion", (int) m.m_21223_() + " " + m.customName.style + " " + m.customName.text);
            assertSame(boss, ((IMasterAware) m).getMaster());
            // A minion's own summonMinions must spawn nothing, so only the boss's two minions are
            // counted below.
            m.summonMinions();
        }
        assertEquals(2, summoned(boss).size());
    }

    @Test
    void capCountsTrackedMinionsAndTickDropsGoneOnesAndClonesOfADeadMaster() {
        // The save already tracks four minion UUIDs that match no entity in the level. Those count
        // toward the cap, so only one clone is spawned.
        DarkDoppelgangerEntity boss = spawn(saveWith(4));
        boss.summonIllusionClones();
        assertEquals(1, summoned(boss).size());
        // A tick prunes tracked UUIDs that have no live entity, which leaves exactly the spawned
        // clone.
        level.tick();
        assertEquals(summoned(boss).stream().map(e -> e.m_20148_()).toList(), minions(boss));
        // Health 0 makes the boss dead without removing it. The next tick must discard its clones,
        // and the level's tick then drops them from its list.
        boss.m_21153_(0);
        level.tick();
        assertEquals(List.of(), summoned(boss));
    }

    @Test
    void cloneWithoutMasterJoinsSharedTeamWithFriendlyFireOff() {
        DarkDoppelgangerEntity clone = create(level, null);
        // isClone is set before m_7967_, so onAddedToWorld already sees a clone that has no
        // master.
        clone.isClone = true;
        level.m_7967_(clone);
        PlayerTeam team = (PlayerTeam) clone.m_5647_();
        // Expects friendly fire off and seeFriendlyInvisibles on. The stub PlayerTeam starts with
        // both the other way round, so both must be set explicitly.
        assertEquals("dark_doppelganger_team false true", team.name + " " + team.friendlyFire + " " + team.seeFriendlyInvisibles);
    }

    @Test
    void clonesStayOnTheirMastersOwnTeam() {
        DarkDoppelgangerEntity boss = spawn(null);
        // Puts the boss on a team named raid before summoning, so a clone that joined
        // dark_doppelganger_team instead would fail the check.
        level.m_6188_().m_6546_(boss.m_6302_(), level.m_6188_().m_83492_("raid"));
        boss.summonIllusionClones();
        assertEquals("raid", ((PlayerTeam) summoned(boss).get(0).m_5647_()).name);
    }

    @Test
    void removalFreesSlotAndEndsBossBarAndMusic() {
        DarkDoppelgangerEntity boss = spawn(null);
        boss.summonIllusionClones();
        // The stub boss's tick sets musicPlaying for a non-clone, so the later MusicPlaying check
        // shows that removal turns the music off.
        level.tick();
        // Discarding one of the three clones must free its slot at once, before any tick, leaving
        // two tracked.
        summoned(boss).get(0).m_146870_();
        assertEquals(2, minions(boss).size());
        boss.m_146870_();
        assertFalse(boss.getBossEvent().shown);
        assertFalse(save(boss).m_128471_("MusicPlaying"));
    }

    @Test
    void summonsSpawnNothingOnAClient() {
        // The true flag makes this Level client-side, and summons there must add nothing to its
        // entity list.
        Level client = new Level(true);
        DarkDoppelgangerEntity boss = create(client, null);
        boss.summonIllusionClones();
        boss.summonMinions();
        assertEquals(List.of(), client.entities);
    }
}
