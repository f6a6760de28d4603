package com.garrilix.wifi.bean;

/**
 * Posted when a reward task is done, so that the place (GoldEvent position) that started it goes on.
 */
public class TaskContinueEvent {

    private final int position;
    private final int type;

    public TaskContinueEvent(int position, int type) {
        this.position = position;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
