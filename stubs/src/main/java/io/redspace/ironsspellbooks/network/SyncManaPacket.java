/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.network.SyncManaPacket, a caster's mana sent to its client. */
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.api.magic.MagicData;

public class SyncManaPacket {
    private final float mana;

    /** Takes the mana as it is now. */
    public SyncManaPacket(MagicData data) {
        this.mana = data.getMana();
    }

    @Override
    public String toString() {
        return "SyncManaPacket[mana=" + mana + "]";
    }
}
