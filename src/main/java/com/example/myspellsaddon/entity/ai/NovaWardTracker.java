package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Nova Ward: while a caster is warded, the damage it takes is cancelled and stored; when the ward ends, a nova of
 * max(minimum, stored x multiplier) school damage hits every living entity within the radius. A new ward on the
 * same caster replaces the running one; a caster that died before the end releases nothing.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NovaWardTracker {
    private NovaWardTracker() {}

    private static final Map<UUID, float[]> STORED = new HashMap<>();

    public static void apply(LivingEntity caster, int durationTicks, float radius, String school, float damageMultiplier,
                             float minNovaDamage, ParticleOptions particle, ParamValues values) {
        ServerLevel level = (ServerLevel) caster.m_9236_();
        float[] stored = new float[1];
        STORED.put(caster.m_20148_(), stored);
        if (particle != null) {
            level.m_8767_(particle, caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.5, caster.m_20189_(), 20, 0.5, 0.8, 0.5, 0.02);
        }
        DelayedTaskScheduler.schedule(() -> release(level, caster, stored, radius, school, damageMultiplier, minNovaDamage, particle, values), durationTicks);
    }

    private static void release(ServerLevel level, LivingEntity caster, float[] stored, float radius, String school, float damageMultiplier,
                                float minNovaDamage, ParticleOptions particle, ParamValues values) {
        if (!STORED.remove(caster.m_20148_(), stored) || !caster.m_6084_()) {
            return;
        }
        float nova = Math.max(minNovaDamage, stored[0] * damageMultiplier);
        if (particle != null) {
            level.m_8767_(particle, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(), 60, radius * 0.5, 0.5, radius * 0.5, 0.1);
        }
        if (nova <= 0) {
            return;
        }
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, nova, school, values);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        float[] stored = STORED.get(event.getEntity().m_20148_());
        if (stored != null) {
            stored[0] += event.getAmount();
            event.setCanceled(true);
        }
    }
}
