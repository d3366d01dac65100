/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.spells.CastResult, the answer of AbstractSpell.canBeCastedBy. */
package io.redspace.ironsspellbooks.api.spells;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

public class CastResult {
    public enum Type { SUCCESS, FAILURE }

    public final Type type;
    /** Why the cast is refused; null on success. */
    @Nullable
    public final Component message;

    public CastResult(Type type, @Nullable Component message) {
        this.type = type;
        this.message = message;
    }

    public CastResult(Type type) {
        this(type, null);
    }

    public boolean isSuccess() {
        return type == Type.SUCCESS;
    }
}
