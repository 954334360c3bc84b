// Stand-in for the Paper API's org.bukkit.scoreboard.ScoreboardManager.
package org.bukkit.scoreboard;

public class ScoreboardManager {

    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return main;
    }

    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}
