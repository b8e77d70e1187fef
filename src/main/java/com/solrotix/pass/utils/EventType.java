/*
 * Enum of event states, each paired with the lowercase string used for it.
 */
package com.solrotix.pass.utils;

public enum EventType {

    LIVE("live"),
    REPLAY("replay"),
    UPCOMING("upcoming"),
    STREAM("stream");

    private String event;

    EventType(String eventStr){
        this.event = eventStr;
    }

    public String getEventStr() {
        return this.event;
    }

}
