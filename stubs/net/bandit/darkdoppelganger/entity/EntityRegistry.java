// Stand-in for the Dark Doppelganger mod's entity registry.
package net.bandit.darkdoppelganger.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.RegistryObject;

public class EntityRegistry {
    public static final RegistryObject<EntityType<DarkDoppelgangerEntity>> DARK_DOPPELGANGER =
            new RegistryObject<>(new EntityType<>(DarkDoppelgangerEntity::new));
}
