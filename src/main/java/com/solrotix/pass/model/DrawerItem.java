package com.solrotix.pass.model;

/**
 * One row of the navigation drawer: a name and its icon glyph.
 */
public class DrawerItem {

    private String name;
    private String icon;

    public DrawerItem(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
