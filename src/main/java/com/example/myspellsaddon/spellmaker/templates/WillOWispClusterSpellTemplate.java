/*
 * Spawns a cluster of drifting wisp points around a targeted spot and advances them one step per
 * scheduled call until each has detonated, the lifetime runs out or the caster check fails. cast
 * builds the WispState list and calls tick at step 0. tick moves every live wisp toward its
 * wanderTarget with a vertical bob, draws its particle, and looks for a living entity other than
 * the caster within triggerRadius, calling detonate on a hit. The same list and ParamValues are
 * carried through every rescheduled call, so wisp positions persist between steps.
 * pickWanderTarget supplies both the first destination and each replacement.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WillOWispClusterSpellTemplate implements SpellMakerTemplate {

    /**
     * Mutable per-wisp state shared across scheduled steps; alive turns false once the wisp
     * detonates, and tick skips it from then on.
     */
    private static final class WispState {
        Vec3 pos;
        Vec3 wanderTarget;
        boolean alive = true;
    }

    @Override public String id() { return "will_o_wisp_cluster"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Will-o-Wisp Cluster"; }

    /**
     * The defaults listed here match the fallbacks read in cast, tick and detonate, and the
     * spell-only parameters from SpellMakerUtil are appended after the template's own.
     */
    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("wispParticle", "minecraft:soul_fire_flame", "Wisp Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("wispCount", 6, "Number of Wisps"),
                ParamDef.floatParam("spawnRadius", 4.0f, "Initial Spawn Spread"),
                ParamDef.floatParam("targetDistance", 8.0f, "Max Cast Distance"),
                ParamDef.intParam("wispLifetimeTicks", 200, "Max Lifetime If Never Triggered"),
                ParamDef.floatParam("driftSpeed", 0.03f, "Lazy Drift Speed"),
                ParamDef.floatParam("bobAmplitude", 0.15f, "Vertical Bob Amount"),
                ParamDef.floatParam("wanderRadius", 5.0f, "Max Drift Distance From Spawn"),
                ParamDef.floatParam("triggerRadius", 1.8f, "Distance to Enemy That Triggers Detonation"),
                ParamDef.floatParam("detonateDamage", 5.0f, "Detonation Damage"),
                ParamDef.floatParam("detonateRadius", 2.0f, "Detonation AoE Radius"),
                ParamDef.intParam("igniteDurationTicks", 60, "Burn Duration Applied on Detonation"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override helper reports true, none of the wisp logic runs for this cast.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Clamped to at least 1, so a zero or negative wispCount still produces one wisp.
        int count = Math.max(1, values.getInt("wispCount", 6));
        float spawnRadius = values.getFloat("spawnRadius", 4.0f);
        float targetDistance = values.getFloat("targetDistance", 8.0f);
        float wanderRadius = values.getFloat("wanderRadius", 5.0f);

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, targetDistance);

        List<WispState> states = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each wisp takes three draws: an angle (0.25 gives π/2), a horizontal distance scaled
            // by spawnRadius, and a vertical lift scaled by 2.0. With spawnRadius 4, a distance
            // draw of 0.5 places the wisp 2 units out.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = level.f_46441_.m_188500_() * spawnRadius;
            double heightVariance = level.f_46441_.m_188500_() * 2.0;
            WispState state = new WispState();
            state.pos = center.m_82520_(Math.cos(angle) * dist, heightVariance, Math.sin(angle) * dist);
            state.wanderTarget = pickWanderTarget(level, state.pos, wanderRadius);
            states.add(state);
        }

        // Clamped to at least 1 so the first tick call, made directly from cast, does real work.
        int lifetimeTicks = Math.max(1, values.getInt("wispLifetimeTicks", 200));
        tick(level, caster, values, states, 0, lifetimeTicks);
    }

    /**
     * One simulation step that reschedules itself with ticksElapsed + 1. It stops when the caster
     * check fails, ticksElapsed reaches lifetimeTicks or no wisp survives; with the default 200,
     * the last working step has ticksElapsed 199.
     */
    private void tick(ServerLevel level, LivingEntity caster, ParamValues values, List<WispState> states, int ticksElapsed, int lifetimeTicks) {
        if (!caster.m_6084_() || ticksElapsed >= lifetimeTicks) return;

        // These values and the particle are read from values again on every step rather than once
        // in cast.
        float driftSpeed = values.getFloat("driftSpeed", 0.03f);
        float bobAmplitude = values.getFloat("bobAmplitude", 0.15f);
        float wanderRadius = values.getFloat("wanderRadius", 5.0f);
        float triggerRadius = values.getFloat("triggerRadius", 1.8f);

        ParticleOptions wispParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("wispParticle", "minecraft:soul_fire_flame"));
        // Counts only wisps still alive after this step; a wisp that detonates here does not
        // count.
        boolean anyAlive = false;

        for (WispState state : states) {
            if (!state.alive) continue;
            // A new target is picked when none is set or the wisp comes within 0.3 of the current
            // one, so the wisp keeps wandering instead of settling.
            if (state.wanderTarget == null || state.pos.m_82554_(state.wanderTarget) < 0.3) {
                state.wanderTarget = pickWanderTarget(level, state.pos, wanderRadius);
            }

            Vec3 dir = state.wanderTarget.m_82546_(state.pos);
            // The bob is sin(ticksElapsed * 0.1) * bobAmplitude * 0.05, so the default 0.15 shifts
            // height by at most 0.0075 per step, and the sine repeats about every 63 steps.
            double bob = Math.sin(ticksElapsed * 0.1) * bobAmplitude * 0.05;
            // The 1.0e-4 threshold on dir.m_82556_() separates a wisp already at its target, which
            // only bobs, from one that drifts by driftSpeed along dir plus the bob.
            if (dir.m_82556_() > 1.0e-4D) {
                Vec3 drift = dir.m_82541_().m_82490_(driftSpeed);
                state.pos = state.pos.m_82520_(drift.f_82479_, drift.f_82480_ + bob, drift.f_82481_);
            } else {
                state.pos = state.pos.m_82520_(0, bob, 0);
            }

            if (wispParticle != null) {
                level.m_8767_(wispParticle, state.pos.f_82479_, state.pos.f_82480_, state.pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
            }

            // Check for trigger proximity.
            AABB triggerArea = new AABB(
                    state.pos.f_82479_ - triggerRadius, state.pos.f_82480_ - triggerRadius, state.pos.f_82481_ - triggerRadius,
                    state.pos.f_82479_ + triggerRadius, state.pos.f_82480_ + triggerRadius, state.pos.f_82481_ + triggerRadius);
            // The first matching entity found is enough to detonate. The search box is an
            // axis-aligned cube, so its corners reach about 1.73 times triggerRadius from the
            // wisp.
            LivingEntity trigger = level.m_6443_(LivingEntity.class, triggerArea, e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);
            if (trigger != null) {
                detonate(level, caster, values, state.pos);
                state.alive = false;
            } else {
                anyAlive = true;
            }
        }

        // Once every wisp has detonated, the chain ends early without waiting for the lifetime.
        if (!anyAlive) return;

        // A delay of 1 continues with the same states list and advances ticksElapsed by one.
        DelayedTaskScheduler.schedule(() -> tick(level, caster, values, states, ticksElapsed + 1, lifetimeTicks), 1);
    }

    /**
     * Damages every LivingEntity except the caster inside a cube of detonateRadius around the
     * wisp, not only the entity that triggered it. The caster is passed as both source arguments
     * to applyDamage.
     */
    private void detonate(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 pos) {
        float detonateDamage = values.getFloat("detonateDamage", 5.0f);
        float detonateRadius = values.getFloat("detonateRadius", 2.0f);
        // A negative value is clamped to 0, which skips the burn step in the loop below.
        int igniteDurationTicks = Math.max(0, values.getInt("igniteDurationTicks", 60));
        String school = values.getString("school", "irons_spellbooks:fire");

        ParticleOptions wispParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("wispParticle", "minecraft:soul_fire_flame"));
        if (wispParticle != null) {
            level.m_8767_(wispParticle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, detonateRadius * 0.3, detonateRadius * 0.3, detonateRadius * 0.3, 0.1);
        }

        AABB blast = new AABB(
                pos.f_82479_ - detonateRadius, pos.f_82480_ - detonateRadius, pos.f_82481_ - detonateRadius,
                pos.f_82479_ + detonateRadius, pos.f_82480_ + detonateRadius, pos.f_82481_ + detonateRadius);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, blast, e -> e != caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, detonateDamage, school, values);
            if (igniteDurationTicks > 0) {
                // The division is integer division by 20, so 60 ticks passes 3 and any value from
                // 1 to 19 passes 0.
                target.m_20254_(igniteDurationTicks / 20);
            }
        }
    }

    /**
     * Picks a point up to wanderRadius away horizontally in a random direction, with a vertical
     * offset of (draw - 0.5) * 2.0; a draw of 0.75 gives +0.5. Distances are measured from around,
     * which tick passes as the wisp's current position.
     */
    private Vec3 pickWanderTarget(ServerLevel level, Vec3 around, float wanderRadius) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        double dist = level.f_46441_.m_188500_() * wanderRadius;
        return around.m_82520_(Math.cos(angle) * dist, (level.f_46441_.m_188500_() - 0.5) * 2.0, Math.sin(angle) * dist);
    }
}
