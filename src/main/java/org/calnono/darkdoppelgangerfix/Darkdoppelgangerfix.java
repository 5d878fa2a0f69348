/*
 * Declares the mod entry class, holding the mod id and a logger shared by the rest of the mod; the
 * constructor does no setup.
 */
package org.calnono.darkdoppelgangerfix;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(Darkdoppelgangerfix.MODID)
public class Darkdoppelgangerfix {

    public static final String MODID = "darkdoppelgangerfix";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Darkdoppelgangerfix() {
    }
}
