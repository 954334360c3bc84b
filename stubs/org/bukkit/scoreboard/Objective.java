// Stand-in for the Paper API's org.bukkit.scoreboard.Objective.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {

    final Map<String, Integer> scores = new LinkedHashMap<>();
    DisplaySlot slot;
    private Component displayName;

    Objective(Component displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        // Bukkit clears this slot from other objectives; here several may hold it.
        this.slot = slot;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    /** Entry to score, as set. */
    public Map<String, Integer> getScores() {
        return scores;
    }
}
