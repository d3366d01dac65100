/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.entity.IMagicEntity, a mob that casts spells itself. */
package io.redspace.ironsspellbooks.api.entity;

import io.redspace.ironsspellbooks.api.magic.MagicData;

public interface IMagicEntity {
    MagicData getMagicData();

    boolean isCasting();
}
