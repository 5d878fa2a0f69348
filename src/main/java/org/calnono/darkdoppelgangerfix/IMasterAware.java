/*
 * Lets a doppelganger record a master entity and resolve it again later, with null returned when
 * no master can be found.
 */
package org.calnono.darkdoppelgangerfix;

import javax.annotation.Nullable;

import net.bandit.darkdoppelganger.entity.DarkDoppelgangerEntity;
import net.minecraft.world.entity.Entity;

public interface IMasterAware {
    void setMaster(Entity master);
    @Nullable DarkDoppelgangerEntity getMaster();
}
