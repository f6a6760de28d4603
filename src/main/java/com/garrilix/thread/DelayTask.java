package com.garrilix.thread;

/**
 * A piece of work that ThreadUtils runs on the main thread after a delay.
 */
public abstract class DelayTask implements Runnable {
}
