/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.scores.Team, only the members this mod and the stand-ins call. */
package net.minecraft.world.scores;

public abstract class Team {
    /** isAlliedTo(team) */
    public boolean m_83536_(Team other) {
        return other != null && this == other;
    }

    /** isAllowFriendlyFire */
    public abstract boolean m_6260_();
}
