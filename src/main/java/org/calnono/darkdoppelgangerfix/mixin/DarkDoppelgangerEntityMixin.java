/*
 * Changes the dark doppelganger boss so that its clones and minions are tied to a master by UUID,
 * saved and loaded with it, and cleaned up when that master goes away. On the server, the
 * summoning injections cancel the original methods and spawn copies. Each copy is flagged as a
 * clone before setMaster is called, and setMaster then pulls it into the master's scoreboard team.
 * The save and load overrides write and read the phase flags, timers, master UUID and minion list
 * under matching keys, and loading rebuilds the original's phase goals, team and boss bar
 * progress. After each server tick, clones whose master is gone are discarded and the original
 * drops tracked UUIDs that no longer resolve, while removing a clone tells its master to forget
 * it.
 */
package org.calnono.darkdoppelgangerfix.mixin;

import io.redspace.ironsspellbooks.entity.mobs.IAnimatedAttacker;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.bandit.darkdoppelganger.entity.DarkDoppelgangerEntity;
import net.bandit.darkdoppelganger.entity.EntityRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.calnono.darkdoppelgangerfix.Darkdoppelgangerfix;
import org.calnono.darkdoppelgangerfix.IMasterAware;
import org.calnono.darkdoppelgangerfix.mixin.accessor.DarkDoppelgangerEntityAccessor;
import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DarkDoppelgangerEntity.class)
public abstract class DarkDoppelgangerEntityMixin extends AbstractSpellCastingMob implements Enemy, IAnimatedAttacker, IMasterAware {

    /**
     * Master of a clone, kept as a UUID and resolved through the server level on demand; it stays
     * null unless setMaster runs on a clone or a saved tag supplies one.
     */
    @Unique
    private UUID masterUUID;

    /**
     * The original tracks its spawned copies here, and both summon injections stop adding once it
     * holds 5 entries.
     */
    @Final
    @Shadow(remap = false) private List<UUID> activeMinionUUIDs;
    @Shadow(remap = false) private boolean secondPhaseTriggered;
    @Shadow(remap = false) private boolean thirdPhaseTriggered;
    @Shadow(remap = false)
    public boolean isClone;
    @Shadow(remap = false) private boolean musicPlaying;
    @Shadow(remap = false) private int musicTimer;
    @Shadow(remap = false) private boolean hasFallenIntoVoid;
    @Shadow(remap = false) private int teleportCooldown;
    @Final
    @Shadow(remap = false) private ServerBossEvent bossEvent;
    /**
     * Shared by both summon injections: each one spawns only when this is at or below zero, then
     * sets it to 500, so either summon delays the other.
     */
    @Shadow(remap = false) private int minionSummonCooldown;

    @Shadow(remap = false) protected abstract void setFinalPhaseGoals();
    @Shadow(remap = false) protected abstract void setSecondPhaseGoals();
    /**
     * Calls to this reach the createOrJoinDoppelTeam injection further down, which replaces the
     * target's body on the server.
     */
    @Shadow(remap = false) protected abstract void createOrJoinDoppelTeam();
    @Shadow(remap = false) protected abstract void setFirstPhaseGoals();
    @Shadow(remap = false) public abstract void removeMinion(UUID uuid);
    @Shadow(remap = false) protected abstract void stopBossMusic();

    protected DarkDoppelgangerEntityMixin(EntityType<? extends PathfinderMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        // Superclass data is written first; the keys below must match those read in the load
        // override, otherwise those values load as false or 0.
        super.m_7380_(compound);

        compound.m_128379_("isClone", this.isClone);
        compound.m_128379_("SecondPhase", this.secondPhaseTriggered);
        compound.m_128379_("ThirdPhase", this.thirdPhaseTriggered);
        compound.m_128379_("MusicPlaying", this.musicPlaying);
        compound.m_128405_("MusicTimer", this.musicTimer);
        compound.m_128379_("HasFallenIntoVoid", this.hasFallenIntoVoid);
        compound.m_128405_("TeleportCooldown", this.teleportCooldown);

        // 保存主人UUID
        if (this.masterUUID != null) {
            // Written only when set, so the loader checks for the key before reading it.
            compound.m_128362_("MasterUUID", this.masterUUID);
        }

        // 以UUID标签列表保存分身
        ListTag minionsTag = new ListTag();
        // Each UUID becomes an int-array tag, which is why the loader asks for that element type.
        this.activeMinionUUIDs.forEach(uuid -> minionsTag.add(NbtUtils.m_129226_(uuid)));
        compound.m_128365_("ActiveMinions", minionsTag);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);

        // Missing keys read back as false or 0, so a tag without this data loads as a first-phase
        // original with zeroed timers.
        this.isClone = compound.m_128471_("isClone");
        this.secondPhaseTriggered = compound.m_128471_("SecondPhase");
        this.thirdPhaseTriggered = compound.m_128471_("ThirdPhase");
        this.musicPlaying = compound.m_128471_("MusicPlaying");
        this.musicTimer = compound.m_128451_("MusicTimer");
        this.hasFallenIntoVoid = compound.m_128471_("HasFallenIntoVoid");
        this.teleportCooldown = compound.m_128451_("TeleportCooldown");

        // 加载主人UUID
        if (compound.m_128403_("MasterUUID")) {
            // A stored UUID equal to this entity's own is dropped, which leaves masterUUID
            // unchanged.
            UUID uuid = compound.m_128342_("MasterUUID");
            if (!uuid.equals(this.m_20148_())) { // 防止加载自身为主人
                this.masterUUID = uuid;
            }
        }

        // 加载分身列表
        this.activeMinionUUIDs.clear();
        // The list is cleared first so that reloading does not duplicate entries, and entries are
        // read only when the key holds a list.
        if (compound.m_128425_("ActiveMinions", Tag.TAG_LIST)) {
            ListTag minionsTag = compound.m_128437_("ActiveMinions", Tag.TAG_INT_ARRAY);
            for (Tag nbt : minionsTag) {
                try {
                    // A malformed entry is logged and skipped so the rest still load; a null
                    // result is skipped as well.
                    UUID uuid = NbtUtils.m_129233_(nbt);
                    if (uuid != null) {
                        this.activeMinionUUIDs.add(uuid);
                    }
                } catch (Exception e) {
                    Darkdoppelgangerfix.LOGGER.error("加载分身UUID失败: {}", nbt, e);
                }
            }
        }

        // 服务端按阶段初始化本体的目标
        if (!this.m_9236_().f_46443_ && !this.isClone) {
            // Later phases take priority: with both phase flags true, only the final-phase goals
            // are set.
            if (this.thirdPhaseTriggered) {
                this.setFinalPhaseGoals();
            } else if (this.secondPhaseTriggered) {
                this.setSecondPhaseGoals();
            } else {
                this.setFirstPhaseGoals();
            }

            this.createOrJoinDoppelTeam();
            // Boss bar progress is the health fraction; for example, 150 health of 300 max gives
            // 0.5.
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        }
    }

    @Override
    @Unique
    public void setMaster(Entity master) {
        // Only clones accept a master, so callers must set isClone first, as both summon
        // injections do.
        if (!this.isClone) return; // 仅克隆体可有主人

        // 检查循环引用
        if (master == this) {
            Darkdoppelgangerfix.LOGGER.error("循环引用错误: 实体{}试图设置自己为主人", this.m_20148_());
            return;
        }

        UUID oldMaster = this.masterUUID;
        // A null master clears the UUID, which onMasterChanged treats as losing the master.
        this.masterUUID = master != null ? master.m_20148_() : null;

        // 当主人变化时更新关系
        if (!Objects.equals(oldMaster, this.masterUUID)) {
            // Setting the same master again changes nothing and skips the team and cleanup work.
            onMasterChanged(oldMaster, this.masterUUID);
        }
    }

    @Override
    @Unique
    public DarkDoppelgangerEntity getMaster() {
        // Returns null on the client, when no master is stored, or when the UUID finds no entity
        // in this level or finds one of another type.
        if (this.masterUUID != null && this.m_9236_() != null && !this.m_9236_().f_46443_) {
            Entity entity = ((ServerLevel)this.m_9236_()).m_8791_(this.masterUUID);
            return entity instanceof DarkDoppelgangerEntity ? (DarkDoppelgangerEntity)entity : null;
        }
        return null;
    }

    @Unique
    private void onMasterChanged(UUID oldMaster, UUID newMaster) {
        if (this.m_9236_().f_46443_) return;

        // 更新自身的团队关系
        this.createOrJoinDoppelTeam();

        // 当主人消失时自动清理
        if (newMaster == null && oldMaster != null) {
            // A clone whose master was cleared is discarded at once, unless it is already removed.
            if (!m_213877_() && this.isClone) {
                this.m_146870_();
            }
        }
    }

    /**
     * On the server this always cancels, so it fully replaces summonIllusionClones; on the client
     * the early return lets the original body run.
     */
    @Inject(method = "summonIllusionClones", at = @At("HEAD"), remap = false, cancellable = true)
    private void summonIllusionClones(CallbackInfo ci) {
        if (this.m_9236_().f_46443_) return;
        // Spawns up to 3 per call without going past 5 tracked copies; for example, with 3 already
        // tracked only 2 spawn.
        if (this.minionSummonCooldown <= 0 && this.activeMinionUUIDs.size() < 5) {
            for (int i = 0; i < 3 && this.activeMinionUUIDs.size() < 5; i++) {
                DarkDoppelgangerEntity clone = EntityRegistry.DARK_DOPPELGANGER.get().m_20615_(this.m_9236_());
                if (clone != null) {
                    ((DarkDoppelgangerEntityAccessor) clone).applyAttributesFromConfigAccessor();
                    // Each horizontal offset is nextInt(5) - 2, placing the copy within -2 to +2
                    // blocks of the summoner on x and z at the same y.
                    clone.m_6034_(
                            this.m_20185_() + this.f_19796_.m_188503_(5) - 2,
                            this.m_20186_(),
                            this.m_20189_() + this.f_19796_.m_188503_(5) - 2
                    );
                    // Must be true before setMaster below, since setMaster ignores entities that
                    // are not clones.
                    clone.isClone = true;
                    // Illusion clones get a fixed 10 health, while minions get a share of their
                    // max health.
                    clone.m_21153_(10);
                    clone.m_20049_("dark_doppelganger_clone");

                    // 加入本实体的团队
                    if (this.m_5647_() instanceof PlayerTeam playerTeam) {
                        // This runs only when this entity's team is a PlayerTeam; otherwise the
                        // clone's team comes from the setMaster path alone.
                        this.m_9236_().m_6188_().m_6546_(
                                clone.m_6302_(),
                                playerTeam
                        );
                    }

                    // 设置主人关系
                    if (clone instanceof IMasterAware masterAware) {
                        masterAware.setMaster(this);
                    }

                    // 视觉标识
                    clone.m_6593_(Component.m_237113_("Doppelganger Clone").m_130940_(ChatFormatting.GRAY));

                    this.m_9236_().m_7967_(clone);
                    // The UUID is tracked only after the copy is added; tick on the original
                    // prunes it once it no longer resolves.
                    this.activeMinionUUIDs.add(clone.m_20148_());

                    // 生成特效
                    this.m_9236_().m_7106_(
                            ParticleTypes.f_123809_,
                            clone.m_20185_(),
                            clone.m_20186_(),
                            clone.m_20189_(),
                            0, 1, 0
                    );
                }
            }
            // Set once after the loop, whether one copy spawned or three.
            this.minionSummonCooldown = 500;
        }
        ci.cancel();
    }

    /**
     * Follows the same replacement pattern as summonIllusionClones, but only the original summons,
     * 2 per call under the same cap of 5.
     */
    @Inject(method = "summonMinions", at = @At("HEAD"), remap = false, cancellable = true)
    private void summonMinions(CallbackInfo ci) {
        if (this.m_9236_().f_46443_) return;
        if (!this.isClone && this.minionSummonCooldown <= 0 && this.activeMinionUUIDs.size() < 5) {
            for (int i = 0; i < 2 && this.activeMinionUUIDs.size() < 5; i++) {
                DarkDoppelgangerEntity minion = EntityRegistry.DARK_DOPPELGANGER.get().m_20615_(this.m_9236_());
                if (minion != null) {
                    minion.m_6034_(
                            this.m_20185_() + this.f_19796_.m_188503_(5) - 2,
                            this.m_20186_(),
                            this.m_20189_() + this.f_19796_.m_188503_(5) - 2
                    );

                    ((DarkDoppelgangerEntityAccessor) minion).applyAttributesFromConfigAccessor();
                    // Attributes are applied just before, so this uses the max health as it stands
                    // after that; for example, a max of 200 gives 60.
                    minion.m_21153_(minion.m_21233_() * 0.3f);

                    // Set before setMaster, for the same reason as for illusion clones.
                    minion.isClone = true;
                    minion.m_20049_("dark_doppelganger_clone");

                    // 加入本实体的团队
                    if (this.m_5647_() instanceof PlayerTeam playerTeam) {
                        this.m_9236_().m_6188_().m_6546_(
                                minion.m_6302_(),
                                playerTeam
                        );
                    }

                    // 设置主人
                    if (minion instanceof IMasterAware masterAware) {
                        masterAware.setMaster(this);
                    }

                    // 视觉标识
                    minion.m_6593_(Component.m_237113_("Doppelganger Minion").m_130940_(ChatFormatting.DARK_GRAY));

                    this.m_9236_().m_7967_(minion);
                    this.activeMinionUUIDs.add(minion.m_20148_());
                }
            }
            this.minionSummonCooldown = 500;
        }
        ci.cancel();
    }

    /**
     * Runs after the target's tick finishes, and acts only on the server.
     */
    @Inject(method = "tick", at = @At(value = "RETURN"))
    private void tick(CallbackInfo ci) {
        if (!this.m_9236_().f_46443_) {
            // 清理失效的分身
            if (this.isClone) {
                // A clone is discarded as soon as its master is unset, not found in this level, or
                // dying.
                if (this.masterUUID == null || this.getMaster() == null || this.getMaster().m_21224_()) {
                    this.m_146870_(); // 主人消失时自动清理
                }
            } else {
                // 主实体清理失效的分身
                this.activeMinionUUIDs.removeIf(uuid -> {
                    // A UUID is dropped when it finds no entity or a removed one, which frees
                    // space under the cap of 5 for later summons.
                    Entity e = ((ServerLevel)this.m_9236_()).m_8791_(uuid);
                    return e == null || e.m_213877_();
                });
            }
        }
    }

    /**
     * On the server this always cancels, so it replaces the target's team logic; on the client the
     * original runs.
     */
    @Inject(method = "createOrJoinDoppelTeam", at = @At("HEAD"), remap = false, cancellable = true)
    private void createOrJoinDoppelTeam(CallbackInfo ci) {
        if (this.m_9236_().f_46443_) return;
        // 克隆体继承主人的团队
        if (this.isClone && this.masterUUID != null) {
            DarkDoppelgangerEntity master = this.getMaster();
            // A clone whose master resolves and has a team joins that team and stops; otherwise it
            // falls through to the shared team below.
            if (master != null && master.m_5647_() != null) {
                this.m_9236_().m_6188_().m_6546_(
                        this.m_6302_(),
                        (PlayerTeam) master.m_5647_()
                );
                ci.cancel();
                return;
            }
        }

        // 主实体或无主人的克隆体
        if (this.m_5647_() == null) {
            // An entity already in some team keeps it; otherwise it joins dark_doppelganger_team,
            // which is created on first use.
            Scoreboard scoreboard = this.m_9236_().m_6188_();
            String teamName = "dark_doppelganger_team";
            PlayerTeam team = scoreboard.m_83489_(teamName);

            if (team == null) {
                team = scoreboard.m_83492_(teamName);
                team.m_83355_(false); // 禁止队友互伤
                team.m_83362_(true);   // 显示隐身的队友
            }

            scoreboard.m_6546_(this.m_6302_(), team);
        }
        ci.cancel();
    }

    @Override
    public void m_142687_(@NotNull Entity.RemovalReason reason) {
        // 从主人列表中移除自己
        if (this.masterUUID != null) {
            // If the master cannot be found here, the original's tick removes the stale UUID later
            // instead.
            DarkDoppelgangerEntity master = this.getMaster();
            if (master != null) {
                master.removeMinion(this.m_20148_());
            }
        }

        // 本体移除时清理Boss血条和音乐
        if (!this.isClone) {
            // Clones skip this, so removing a copy leaves the fight's boss bar and music running.
            this.bossEvent.m_7706_();
            this.stopBossMusic();
        }

        super.m_142687_(reason);
    }
}
