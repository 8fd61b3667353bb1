package com.dravivia.doorbell.model;

/**
 * One day of the recording calendar strip: the day (yyyyMMdd), how many recordings it holds, and
 * whether one of them is a warning event.
 */
public class DayInfo {

    private String date;
    private int count;
    private boolean warn;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getEventCount() {
        return count;
    }

    public void setEventCount(int eventCount) {
        this.count = eventCount;
    }

    public boolean isWarn() {
        return warn;
    }

    public void setWarn(boolean warn) {
        this.warn = warn;
    }
}
