/*
 * Declares a Mixin invoker on DarkDoppelgangerEntity, so casting an entity to this interface lets
 * code call its private applyAttributesFromConfig.
 */
package org.calnono.darkdoppelgangerfix.mixin.accessor;

import net.bandit.darkdoppelganger.entity.DarkDoppelgangerEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(DarkDoppelgangerEntity.class)
public interface DarkDoppelgangerEntityAccessor {
    @Invoker(value = "applyAttributesFromConfig", remap = false)
    void applyAttributesFromConfigAccessor();
}
