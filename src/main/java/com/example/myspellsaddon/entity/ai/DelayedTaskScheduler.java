package com.example.myspellsaddon.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side twin of the client scheduler: runs each task after its delay in server ticks (0 = next tick). */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DelayedTaskScheduler {
    private DelayedTaskScheduler() {}

    private static final List<ScheduledTask> TASKS = new ArrayList<>();

    private record ScheduledTask(Runnable runnable, int[] ticksRemaining) {}

    public static void schedule(Runnable runnable, int delayTicks) {
        TASKS.add(new ScheduledTask(runnable, new int[]{Math.max(1, delayTicks)}));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || TASKS.isEmpty()) {
            return;
        }
        // Collect due tasks first and run them afterwards, in the order they were scheduled,
        // so a task that schedules a new one does not modify TASKS while it is being iterated.
        List<Runnable> due = new ArrayList<>();
        TASKS.removeIf(task -> {
            if (--task.ticksRemaining()[0] > 0) {
                return false;
            }
            due.add(task.runnable());
            return true;
        });
        for (Runnable r : due) {
            r.run();
        }
    }
}
