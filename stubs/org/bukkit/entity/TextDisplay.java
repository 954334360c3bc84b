// Stand-in for the Paper API's org.bukkit.entity.TextDisplay: floating text.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

public class TextDisplay extends Display {

    private Component text = Component.empty();
    private boolean seeThrough;

    public Component text() {
        return text;
    }

    public void text(Component text) {
        this.text = text;
    }

    /**
     * Only stored; Paper's TextDisplay also offers isSeeThrough, which this stub lacks.
     */
    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }
}
