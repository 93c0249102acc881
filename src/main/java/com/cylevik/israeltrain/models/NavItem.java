/*
 * Pairs a page name with an icon value for one navigation entry.
 */
package com.cylevik.israeltrain.models;

public class NavItem {
    public NavItem(String pageName, int icon) {
        this.pageName = pageName;
        this.icon = icon;
    }

    public int icon;
    public String pageName;
}
