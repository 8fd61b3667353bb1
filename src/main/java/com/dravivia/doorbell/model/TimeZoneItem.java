/*
 * Holds one row of the time-zone picker: the zone's display name and whether that row is currently
 * marked as chosen.
 */
package com.dravivia.doorbell.model;

/**
 * One row of the time-zone list.
 */
public class TimeZoneItem {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
