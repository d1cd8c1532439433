/*
 * A spell template that centres a shrinking whirlpool on a targeted point and finishes with a
 * collapse burst. cast resolves the point with range argument 18 and starts spin at rotation 0.
 * Each rotation draws a particle ring, damages an area of the current radius, and schedules the
 * next rotation. After the last rotation, one more delay leads to the collapse particles and
 * damage. The point, particles and values are captured in lambdas and shared across ticks.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BranchingParticleUtil;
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
import net.minecraft.world.phys.Vec3;

public class AbyssalMaelstromSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "abyssal_maelstrom"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Abyssal Maelstrom"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("swirlParticle", "minecraft:bubble_column_up", "Whirlpool Particle"),
                ParamDef.particleParam("collapseParticle", "minecraft:bubble_pop", "Collapse Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("rotations", 6, "Spiral Rotations"),
                ParamDef.floatParam("startRadius", 8f, "Starting Radius"),
                ParamDef.floatParam("shrinkPerRotation", 1.1f, "Radius Shrink Per Rotation"),
                ParamDef.floatParam("rotationDamage", 4f, "Per-Rotation Damage"),
                ParamDef.intParam("rotationDelayTicks", 4, "Rotation Delay"),
                ParamDef.floatParam("collapseRadius", 3f, "Collapse Radius"),
                ParamDef.floatParam("collapseDamage", 24f, "Collapse Damage")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override handles the cast, no point is targeted and no rotation is scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18f);
        ParticleOptions swirl = SpellMakerUtil.resolveParticle(values.getResourceLocation("swirlParticle", "minecraft:bubble_column_up"));
        ParticleOptions collapse = SpellMakerUtil.resolveParticle(values.getResourceLocation("collapseParticle", "minecraft:bubble_pop"));
        spin(level, caster, values, c, swirl, collapse, 0);
    }

    private void spin(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions swirl, ParticleOptions collapse, int rotation) {
        // Only spin checks caster.m_6084_(); the scheduled collapse lambda does not repeat the
        // check.
        if (!caster.m_6084_()) return;
        int rotations = Math.max(1, values.getInt("rotations", 6));
        // The radius shrinks linearly and is floored at 0.8. With the defaults 8 and 1.1, it is 8
        // at rotation 0 and 2.5 at rotation 5. With 8 rotations, rotation 7 would compute 0.3 and
        // use 0.8 instead.
        double radius = Math.max(0.8, values.getFloat("startRadius", 8f) - rotation * values.getFloat("shrinkPerRotation", 1.1f));
        if (swirl != null) {
            for (int i = 0; i < 40; i++) {
                // The 40 points are 9 degrees apart. Each rotation adds 0.5 radians of phase, so
                // the ring appears to turn between steps.
                double a = i * Math.PI * 2 / 40.0 + rotation * 0.5;
                double x = Math.cos(a) * radius, z = Math.sin(a) * radius;
                // The vertical offset ranges from -0.5 to -0.1, because sin(2a) times 0.2 adds at
                // most 0.2 either way to -0.3.
                double y = -0.3 + Math.sin(a * 2) * 0.2;
                level.m_8767_(swirl, c.f_82479_ + x, c.f_82480_ + y, c.f_82481_ + z, 1, 0, 0, 0, 0);
            }
        }
        // Damage is applied before the last-rotation test, so the final rotation also hits at its
        // reduced radius before the collapse.
        BranchingParticleUtil.damageArea(level, caster, c, radius,
                values.getFloat("rotationDamage", 4f), values.getString("school", "irons_spellbooks:ice"));
        // With the defaults of 6 rotations and a 4-tick delay, rotations run at ticks 0 to 20
        // after the cast and the collapse runs at tick 24.
        if (rotation >= rotations - 1) {
            DelayedTaskScheduler.schedule(() -> {
                if (collapse != null) level.m_8767_(collapse, c.f_82479_, c.f_82480_, c.f_82481_, 120, 1.5, 0.8, 1.5, 0.08);
                // The collapse uses its own radius, independent of how far the spiral has shrunk.
                BranchingParticleUtil.damageArea(level, caster, c, values.getFloat("collapseRadius", 3f),
                        values.getFloat("collapseDamage", 24f), values.getString("school", "irons_spellbooks:ice"));
            }, Math.max(1, values.getInt("rotationDelayTicks", 4)));
            return;
        }
        DelayedTaskScheduler.schedule(
                () -> spin(level, caster, values, c, swirl, collapse, rotation + 1),
                Math.max(1, values.getInt("rotationDelayTicks", 4)));
    }
}
