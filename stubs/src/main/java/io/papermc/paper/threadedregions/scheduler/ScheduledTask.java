package io.papermc.paper.threadedregions.scheduler;

/** Stand-in for Paper's ScheduledTask: a task handed to a scheduler. */
public interface ScheduledTask {
}
