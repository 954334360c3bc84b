// Stand-in for the Paper API's org.bukkit.scoreboard.Team: an entry is on one team of a board.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Team {

    private final Scoreboard board;
    private final String name;
    final Set<String> entries = new HashSet<>();
    private Component prefix = Component.empty();

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addEntry(String entry) {
        for (Team t : board.teams.values()) {
            t.entries.remove(entry);
        }
        entries.add(entry);
    }

    public Component prefix() {
        return prefix;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
    }

    public void unregister() {
        // Bukkit then throws on further use of the team; this object keeps working.
        board.teams.remove(name);
    }
}
