package com.example.myspellsaddon.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Debt Mark: sums the damage each marked entity takes, whoever deals it, until the mark is stopped.
 * Marking an entity that is already marked keeps its running sum.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DebtMarkTracker {
    private DebtMarkTracker() {}

    private static final Map<UUID, Float> TRACKED = new HashMap<>();

    public static void startTracking(LivingEntity target) {
        TRACKED.putIfAbsent(target.m_20148_(), 0f);
    }

    /** Stops the mark and returns the damage it took, 0 if the entity wasn't marked. */
    public static float stopTrackingAndGet(UUID targetId) {
        Float tracked = TRACKED.remove(targetId);
        return tracked == null ? 0f : tracked;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        TRACKED.computeIfPresent(event.getEntity().m_20148_(), (id, sum) -> sum + event.getAmount());
    }
}
