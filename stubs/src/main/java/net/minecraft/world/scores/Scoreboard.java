/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.scores.Scoreboard (teams only), only the members the stand-ins and the console host call. */
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** addPlayerTeam(name) */
    public PlayerTeam m_83492_(String name) {
        PlayerTeam existing = teamsByName.get(name);
        if (existing != null) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    /** addPlayerToTeam(scoreboard name, team) */
    public boolean m_6546_(String player, PlayerTeam team) {
        if (m_83500_(player) != null) m_83495_(player);
        teamsByPlayer.put(player, team);
        return team.m_6809_().add(player);
    }

    /** removePlayerFromTeam(scoreboard name) */
    public boolean m_83495_(String player) {
        PlayerTeam team = teamsByPlayer.remove(player);
        if (team == null) return false;
        team.m_6809_().remove(player);
        return true;
    }

    /** getPlayersTeam(scoreboard name) */
    @Nullable
    public PlayerTeam m_83500_(String player) {
        return teamsByPlayer.get(player);
    }
}
