// Stand-in for the Paper API's org.bukkit.scoreboard.Criteria.
package org.bukkit.scoreboard;

public final class Criteria {

    public static final Criteria DUMMY = new Criteria();

    private Criteria() {
    }
}
