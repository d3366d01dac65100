/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.magic.MagicHelper, the shared MagicManager. */
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

public final class MagicHelper {
    public static final MagicManager MAGIC_MANAGER = new MagicManager();

    private MagicHelper() {
    }
}
