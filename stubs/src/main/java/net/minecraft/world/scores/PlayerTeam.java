/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.scores.PlayerTeam, only the members the stand-ins and the console host call. */
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final Set<String> players = new LinkedHashSet<>();
    private boolean allowFriendlyFire = true;

    /**
     * The scoreboard and name are ignored in this stub, while Minecraft's PlayerTeam stores both.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
    }

    /** getPlayers: the scoreboard names of the members */
    public Set<String> m_6809_() {
        return players;
    }

    @Override
    public boolean m_6260_() {
        return allowFriendlyFire;
    }

    /** setAllowFriendlyFire */
    public void m_83355_(boolean allow) {
        this.allowFriendlyFire = allow;
    }
}
