/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.config.ServerConfigs, the two server options this mod reads (plain values the host may set). */
package io.redspace.ironsspellbooks.config;

public final class ServerConfigs {
    /** Whether creative players get spell cooldowns. */
    public static final Value CREATIVE_COOLDOWN = new Value(false);
    /** Whether creative players pay mana. */
    public static final Value CREATIVE_MANA_COST = new Value(false);

    /**
     * These values have no setter and stay at their defaults here. The mod's entries are Forge
     * config values read from the server config.
     */
    public static final class Value {
        private volatile boolean value;

        Value(boolean defaultValue) {
            this.value = defaultValue;
        }

        public Boolean get() {
            return value;
        }
    }

    private ServerConfigs() {
    }
}
