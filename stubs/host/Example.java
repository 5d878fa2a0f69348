// The start: boots the host stand-in, then plays the game's part in one boss fight.
package host;

import net.bandit.darkdoppelganger.entity.*;
import net.minecraft.nbt.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.*;
import net.minecraft.world.scores.PlayerTeam;

import org.calnono.darkdoppelgangerfix.IMasterAware;

public class Example {
    public static void main(String[] args) throws Exception {
        ForgeHost.boot();
        Fight.run(); // Fight is loaded only now, with the mixins in place
    }

    static class Fight {
        static final ServerLevel level = new ServerLevel();

        static void run() {
            DarkDoppelgangerEntity boss = EntityRegistry.DARK_DOPPELGANGER.get().m_20615_(level);
            level.m_7967_(boss);
            show("A boss spawns, an IMasterAware: " + (boss instanceof IMasterAware), boss);
            // Damage is imitated by setting health directly, whereas in the game hurt deals it,
            // applying armour and the mob's reactions.
            boss.m_21153_(150);
            boss.summonMinions();
            show("It takes 50 damage and summons minions", boss);
            for (int i = 0; i < 500; i++) level.tick();
            boss.summonIllusionClones();
            show("500 ticks later it summons illusion clones", boss);
            DarkDoppelgangerEntity loaded = EntityRegistry.DARK_DOPPELGANGER.get().m_20615_(level);
            loaded.load(boss.saveWithoutId(new CompoundTag()));
            show("Its save is loaded into a new entity", loaded);
            boss.m_146870_();
            show("The boss is removed", boss);
            level.tick();
            show("One tick later", boss);
        }

        static void show(String step, DarkDoppelgangerEntity boss) {
            System.out.println("== " + step);
            for (Entity e : level.entities) {
                Entity master = ((IMasterAware) e).getMaster();
                System.out.printf("  %.8s %s, health %.0f, team %s, master %.8s%n", e.m_6302_(),
                        e.customName == null ? "boss" : e.customName.text + " " + e.customName.style, ((PathfinderMob) e).m_21223_(),
                        ((PlayerTeam) e.m_5647_()).name, master == null ? "-" : master.m_6302_());
            }
            CompoundTag save = boss.saveWithoutId(new CompoundTag());
            System.out.printf("  boss %.8s: minions %d, boss bar %.2f shown %s, music %s%n", boss.m_6302_(),
                    save.m_128437_("ActiveMinions", Tag.TAG_INT_ARRAY).size(), boss.getBossEvent().progress,
                    boss.getBossEvent().shown, save.m_128471_("MusicPlaying"));
        }
    }
}
