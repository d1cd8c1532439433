/*
 * Marks the entity found within maxRange, starts DebtMarkTracker on it, and after windowTicks
 * deals a payout derived from the amount the tracker reports. cast does the lookup, the tracking
 * and the mark particles, then schedules detonate. detonate ends tracking first, and only a target
 * that still passes m_6084_ takes the payout and the burst particles.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DebtMarkTracker;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds no fields; each cast's state lives in its scheduled lambda.
 */
public class DebtMarkSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "debt_mark";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.TARGET_REQUIRED;
    }

    @Override
    public String displayName() {
        return "Debt Mark";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.particleParam("markParticle", "minecraft:soul", "Mark Particle"),
            ParamDef.particleParam("payoutParticle", "minecraft:flame", "Payout Burst Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.floatParam("maxRange", 14.0f, "Max Target Range"),
            ParamDef.intParam("windowTicks", 100, "Mark Duration (ticks)"),
            ParamDef.floatParam("payoutMultiplier", 0.5f, "Payout as % of Tracked Damage"),
            ParamDef.floatParam("minPayout", 2.0f, "Minimum Payout Even if Untouched"),
            ParamDef.floatParam("maxPayout", 40.0f, "Payout Cap"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float maxRange = values.getFloat("maxRange", 14.0f);
        // Clamped to at least 1, so the delay given to the scheduler is never 0 or negative.
        int windowTicks = Math.max(1, values.getInt("windowTicks", 100));
        ParticleOptions markParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("markParticle", "minecraft:soul"));

        // With no entity returned inside maxRange, nothing is tracked or scheduled.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        if (target == null) {
            return;
        }

        // Read before scheduling; this is the key that detonate later passes to
        // stopTrackingAndGet.
        UUID targetId = target.m_20148_();
        DebtMarkTracker.startTracking(target);

        if (markParticle != null) {
            level.m_8767_(markParticle, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 16, 0.3, 0.4, 0.3, 0.02);
        }

        // detonate runs once after windowTicks, with target, caster and values held by the lambda.
        DelayedTaskScheduler.schedule(() -> detonate(level, caster, target, targetId, values), windowTicks);
    }

    private void detonate(ServerLevel level, LivingEntity caster, LivingEntity target, UUID targetId, ParamValues values) {
        // Tracking is stopped before the m_6084_ check, so it also ends for a target that fails
        // that check.
        float tracked = DebtMarkTracker.stopTrackingAndGet(targetId);
        if (!target.m_6084_()) {
            return;
        }

        String school = values.getString("school", "irons_spellbooks:evocation");
        float payoutMultiplier = values.getFloat("payoutMultiplier", 0.5f);
        float minPayout = values.getFloat("minPayout", 2.0f);
        float maxPayout = values.getFloat("maxPayout", 40.0f);

        ParticleOptions payoutParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("payoutParticle", "minecraft:flame"));

        // Clamps tracked × payoutMultiplier between minPayout and maxPayout: a tracked 30 at 0.5
        // gives 15, 0 gives 2, and 100 gives 50, which is capped to 40. Because max is applied
        // last, minPayout wins if it is larger than maxPayout.
        float payout = Math.max(minPayout, Math.min(maxPayout, tracked * payoutMultiplier));
        if (payoutParticle != null) {
            level.m_8767_(payoutParticle, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 30, 0.4, 0.5, 0.4, 0.04);
        }
        // values is passed through, so applyDamage receives this spell's settings along with the
        // payout.
        SpellMakerUtil.applyDamage(level, caster, caster, target, payout, school, values);
    }
}
