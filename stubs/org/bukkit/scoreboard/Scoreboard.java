// Stand-in for the Paper API's org.bukkit.scoreboard.Scoreboard: objectives, scores and teams.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Scoreboard {

    private final List<Objective> objectives = new ArrayList<>();
    final Map<String, Team> teams = new LinkedHashMap<>();

    /**
     * Ignores name and criteria; Bukkit rejects a name already in use.
     */
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        Objective o = new Objective(displayName);
        objectives.add(o);
        return o;
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives) {
            if (o.slot == slot) {
                return o;
            }
        }
        return null;
    }

    public void resetScores(String entry) {
        for (Objective o : objectives) {
            o.scores.remove(entry);
        }
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        Team t = new Team(this, name);
        // Replaces a same-named team; Bukkit throws instead.
        teams.put(name, t);
        return t;
    }

    public Team getEntryTeam(String entry) {
        for (Team t : teams.values()) {
            if (t.entries.contains(entry)) {
                return t;
            }
        }
        return null;
    }
}
