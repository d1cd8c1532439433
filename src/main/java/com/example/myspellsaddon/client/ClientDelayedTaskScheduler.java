/*
 * Runs client callbacks after a set number of client ticks. schedule queues a task with its
 * countdown, and onClientTick, in the END phase of each client tick, counts every queued task down
 * by one and runs those that reach zero. TASKS is a plain list shared by both methods.
 */
package com.example.myspellsaddon.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientDelayedTaskScheduler {
    private ClientDelayedTaskScheduler() {}

    private static final List<ScheduledTask> TASKS = new ArrayList<>();

    /**
     * The count sits in a one-element array so that the record's final field can still be
     * decremented in place.
     */
    private record ScheduledTask(Runnable runnable, int[] ticksRemaining) {}

    /**
     * Delays below 1 are raised to 1, so a delay of 0 or less runs at the end of the next client
     * tick.
     */
    public static void schedule(Runnable runnable, int delayTicks) {
        TASKS.add(new ScheduledTask(runnable, new int[]{Math.max(1, delayTicks)}));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || TASKS.isEmpty()) {
            return;
        }
        // Collect finished tasks first and run them afterwards, so a task that
        // schedules a new one does not modify TASKS while it is being iterated.
        List<Runnable> due = null;
        // Walks backwards so that remove(i) only shifts entries that have already been visited.
        for (int i = TASKS.size() - 1; i >= 0; i--) {
            ScheduledTask task = TASKS.get(i);
            if (--task.ticksRemaining()[0] <= 0) {
                TASKS.remove(i);
                if (due == null) {
                    due = new ArrayList<>();
                }
                due.add(task.runnable());
            }
        }
        if (due != null) {
            for (Runnable r : due) {
                r.run();
            }
        }
    }
}
