// Stand-in for the Paper API's org.bukkit.entity.Display.
package org.bukkit.entity;

public class Display extends Entity {

    public enum Billboard {
        FIXED, CENTER
    }

    private Billboard billboard = Billboard.FIXED;

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }
}
