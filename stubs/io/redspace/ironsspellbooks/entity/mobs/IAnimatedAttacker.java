// Stand-in for Iron's Spells 'n Spellbooks' IAnimatedAttacker.
package io.redspace.ironsspellbooks.entity.mobs;

public interface IAnimatedAttacker {
}
