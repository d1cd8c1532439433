/*
 * Scatters invisible mine positions around the point the caster targets (within 14 blocks), then
 * polls them once per tick through the delayed scheduler until every mine has fired or the watch
 * time runs out. No field holds state: the mine list, the tick counters and the resolved particles
 * travel through lambda captures. The call order is fixed: cast shows the mines and schedules
 * watchMines after the arming delay. watchMines reschedules itself with only the untriggered mines
 * and starts a homeStrike chain for each mine it triggers. Each homeStrike call moves its strike
 * one step and reschedules until the strike arrives, times out or loses its caster or target.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BranchingParticleUtil;
import com.example.myspellsaddon.spellmaker.HomingStepUtil;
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

// Scatters several mines around the targeted point, arms them after a short delay, then watches them.
// When a living entity other than the caster comes within a mine's trigger radius, that mine launches a
// homing strike at it, which detonates as an area hit on arrival.
public class HomingMinefieldSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "homing_minefield"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Homing Minefield"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.particleParam("mineParticle", "minecraft:soul_fire_flame", "Dormant Mine Particle"),
                ParamDef.particleParam("strikeParticle", "minecraft:flame", "Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("mineCount", 8, "Mine Count"),
                ParamDef.floatParam("fieldRadius", 9f, "Field Scatter Radius"),
                ParamDef.intParam("armDelayTicks", 10, "Arming Delay"),
                ParamDef.floatParam("triggerRadius", 3.5f, "Per-Mine Trigger Radius"),
                ParamDef.intParam("watchTicks", 200, "How Long Mines Stay Armed"),
                ParamDef.floatParam("strikeSpeed", 2.5f, "Homing Strike Speed (Blocks/Tick)"),
                ParamDef.floatParam("turnStrength", 0.45f, "Turn Strength (0-1)"),
                ParamDef.intParam("maxStrikeTicks", 20, "Max Strike Duration"),
                ParamDef.floatParam("mineDamage", 12f, "Per-Mine Detonation Damage"),
                ParamDef.floatParam("mineRadius", 2.5f, "Detonation Radius")));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound-spell override handles the cast, the minefield is skipped entirely.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions mine = SpellMakerUtil.resolveParticle(values.getResourceLocation("mineParticle", "minecraft:soul_fire_flame"));
        ParticleOptions strike = SpellMakerUtil.resolveParticle(values.getResourceLocation("strikeParticle", "minecraft:flame"));
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 14.0F);

        // Clamping the count to at least 1 keeps the division by count in the angle formula below
        // from dividing by zero.
        int count = Math.max(1, values.getInt("mineCount", 8));
        double fieldRadius = values.getFloat("fieldRadius", 9f);
        List<Vec3> minePositions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Mines are spaced evenly around the circle, each with a random extra turn of up to
            // 0.4 rad. With 8 mines the base spacing is 2π/8 ≈ 0.785 rad, so neighbours can drift
            // close but not swap order much.
            double angle = i * Math.PI * 2.0 / count + level.f_46441_.m_188500_() * 0.4;
            // Taking the square root of the random fraction pushes distances outward, so mines
            // spread over the disc instead of crowding its centre.
            double dist = Math.sqrt(level.f_46441_.m_188500_()) * fieldRadius;
            // The vertical offset is 0, so every mine sits at the height of the targeted point.
            Vec3 pos = center.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
            minePositions.add(pos);
            if (mine != null) {
                level.m_8767_(mine, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 8, 0.2, 0.1, 0.2, 0.01);
            }
        }

        // The first watch pass runs after at least one tick, with watchTick starting at 0.
        DelayedTaskScheduler.schedule(
                () -> watchMines(level, caster, values, minePositions, mine, strike, 0),
                Math.max(1, values.getInt("armDelayTicks", 10)));
    }

    private void watchMines(ServerLevel level, LivingEntity caster, ParamValues values,
                             List<Vec3> minePositions, ParticleOptions mine, ParticleOptions strike, int watchTick) {
        // If the caster dies, the chain stops and the remaining mines are simply dropped without
        // firing.
        if (!caster.m_6084_() || minePositions.isEmpty()) return;
        double triggerRange = values.getFloat("triggerRadius", 3.5f);

        List<Vec3> remaining = new ArrayList<>();
        for (Vec3 pos : minePositions) {
            // Dormant mines flicker only on every 8th watch tick, which keeps particle traffic
            // down.
            if (mine != null && watchTick % 8 == 0) {
                level.m_8767_(mine, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 4, 0.15, 0.1, 0.15, 0.01);
            }
            // The search area is an axis-aligned cube, not a sphere, so an entity near a corner
            // can trigger from up to about 1.7 × triggerRange away. Only the first living
            // non-caster match is targeted.
            LivingEntity intruder = level.m_6443_(LivingEntity.class,
                    new AABB(pos.f_82479_ - triggerRange, pos.f_82480_ - triggerRange, pos.f_82481_ - triggerRange,
                            pos.f_82479_ + triggerRange, pos.f_82480_ + triggerRange, pos.f_82481_ + triggerRange),
                    e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);
            if (intruder != null) {
                // The initial heading points from the mine to a spot 1 block above the intruder's
                // position.
                Vec3 initialHeading = intruder.m_20182_().m_82520_(0, 1.0, 0).m_82546_(pos).m_82541_();
                // A triggered mine is left out of remaining, so it fires only once. Several mines
                // can pick the same intruder in the same pass.
                DelayedTaskScheduler.schedule(
                        () -> homeStrike(level, caster, values, pos, initialHeading, intruder, strike, 0), 1);
            } else {
                remaining.add(pos);
            }
        }

        int watchTicks = Math.max(1, values.getInt("watchTicks", 200));
        // Polling ends when no mines remain or watchTick reaches watchTicks. With the default of
        // 200, passes run for watchTick 0 through 200, which is 201 passes.
        if (!remaining.isEmpty() && watchTick < watchTicks) {
            DelayedTaskScheduler.schedule(
                    () -> watchMines(level, caster, values, remaining, mine, strike, watchTick + 1), 1);
        }
    }

    private void homeStrike(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 pos,
                             Vec3 heading, LivingEntity target, ParticleOptions strike, int tick) {
        // A strike whose caster or target has died disappears without dealing damage.
        if (!caster.m_6084_()) return;
        if (!target.m_6084_()) return;

        // The aim point is recomputed every tick, 1 block above the target, so the strike follows
        // a moving target.
        Vec3 targetPos = target.m_20182_().m_82520_(0, 1.0, 0);
        double speed = values.getFloat("strikeSpeed", 2.5f);
        HomingStepUtil.Step step = HomingStepUtil.step(pos, heading, targetPos, speed,
                values.getFloat("turnStrength", 0.45f));
        Vec3 nextPos = step.position;

        if (strike != null) {
            level.m_8767_(strike, nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, 10, 0.15, 0.15, 0.15, 0.02);
        }

        // On arrival the strike bursts and deals area damage centred on its final step position,
        // which may also hit entities other than the target.
        if (step.arrived) {
            if (strike != null) {
                level.m_8767_(strike, nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_, 60, 1.0, 1.0, 1.0, 0.08);
            }
            BranchingParticleUtil.damageArea(level, caster, nextPos,
                    values.getFloat("mineRadius", 2.5f),
                    values.getFloat("mineDamage", 12f),
                    values.getString("school", "irons_spellbooks:fire"));
            return;
        }

        // tick starts at 0, so the default of 20 allows 21 steps. A strike that has not arrived by
        // then vanishes without damage.
        int maxTicks = Math.max(1, values.getInt("maxStrikeTicks", 20));
        if (tick >= maxTicks) return;
        DelayedTaskScheduler.schedule(
                () -> homeStrike(level, caster, values, nextPos, step.heading, target, strike, tick + 1), 1);
    }
}
