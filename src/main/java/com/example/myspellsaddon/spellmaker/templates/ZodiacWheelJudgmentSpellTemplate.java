/*
 * Casts a two-phase area spell around a point from SpellMakerUtil.getTargetedPoint at range 18.0f:
 * twelve glyphs light one by one around a ring, then a particle wheel turns and ends in one large
 * hit at the centre. cast resolves both particles once and starts igniteGlyph at sign 0. Each
 * glyph schedules the next through DelayedTaskScheduler, and the twelfth hands off to spin, which
 * also reschedules itself step by step. Both methods reread their numbers from the same
 * ParamValues on every step, and the chain stops at any step where caster.m_6084_() is false.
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

public class ZodiacWheelJudgmentSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "zodiac_wheel_judgment"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Zodiac Wheel Judgment"; }
    @Override public List<ParamDef> params() {
        // List.of is unmodifiable, so it is copied into an ArrayList before the shared spell-only
        // params are appended after the template's own.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("glyphParticle", "minecraft:enchant", "Glyph Particle"),
                ParamDef.particleParam("wheelParticle", "minecraft:end_rod", "Wheel Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.floatParam("wheelRadius", 8.0f, "Wheel Radius"),
                ParamDef.floatParam("glyphPulseDamage", 3.5f, "Glyph Pulse Damage"),
                ParamDef.intParam("glyphDelayTicks", 4, "Glyph Ignition Delay"),
                ParamDef.intParam("spinSteps", 8, "Final Spin Steps"),
                ParamDef.intParam("spinDelayTicks", 2, "Spin Step Delay"),
                ParamDef.floatParam("judgmentDamage", 28.0f, "Judgment Slam Damage"),
                ParamDef.floatParam("collisionRadius", 1.8f, "Glyph Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports true, the wheel is not cast at all.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18.0f);
        ParticleOptions glyph = SpellMakerUtil.resolveParticle(values.getResourceLocation("glyphParticle", "minecraft:enchant"));
        ParticleOptions wheel = SpellMakerUtil.resolveParticle(values.getResourceLocation("wheelParticle", "minecraft:end_rod"));
        igniteGlyph(level, caster, values, c, glyph, wheel, 0);
    }

    private void igniteGlyph(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions glyph, ParticleOptions wheel, int sign) {
        if (!caster.m_6084_()) return;
        double r = values.getFloat("wheelRadius", 8.0f);
        // Glyphs sit 30 degrees apart; with the default radius 8, sign 3 gives angle pi/2 and
        // lands at c plus (0, 1.5, 8).
        double angle = sign * Math.PI * 2.0 / 12.0;
        Vec3 pos = c.m_82520_(Math.cos(angle) * r, 1.5, Math.sin(angle) * r);
        // A particle that fails to resolve only drops the visuals; the pulse damage below still
        // applies.
        if (glyph != null) level.m_8767_(glyph, pos.f_82479_, pos.f_82480_, pos.f_82481_, 40, 0.3, 0.5, 0.3, 0.03);
        BranchingParticleUtil.damageArea(level, caster, pos, values.getFloat("collisionRadius", 1.8f), values.getFloat("glyphPulseDamage", 3.5f), values.getString("school", "irons_spellbooks:holy"));
        // The twelfth glyph (sign 11) starts the spin in the same tick. With the default 4-tick
        // delay, the eleven gaps put the spin 44 ticks after the first glyph. Math.max keeps a
        // zero or negative delay at 1 tick.
        if (sign >= 11) spin(level, caster, values, c, wheel, 0);
        else DelayedTaskScheduler.schedule(() -> igniteGlyph(level, caster, values, c, glyph, wheel, sign + 1), Math.max(1, values.getInt("glyphDelayTicks", 4)));
    }

    private void spin(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 c, ParticleOptions wheel, int step) {
        if (!caster.m_6084_()) return;
        double r = values.getFloat("wheelRadius", 8.0f);
        // Clamping to at least 1 avoids dividing by zero in the sweep and guarantees a final step;
        // with steps 1, step 0 is already the slam.
        int steps = Math.max(1, values.getInt("spinSteps", 8));
        // Each step rotates the whole ring by one fraction of a turn; with 8 steps, step 3 turns
        // it by 3pi/4.
        double sweep = step * Math.PI * 2.0 / steps;
        if (wheel != null) for (int i = 0; i < 36; i++) {
            double a = i * Math.PI * 2.0 / 36 + sweep;
            double x = Math.cos(a) * r, z = Math.sin(a) * r;
            level.m_8767_(wheel, c.f_82479_ + x, c.f_82480_ + 1.5, c.f_82481_ + z, 1, 0, 0, 0, 0);
        }
        // With defaults the slam comes at step 7, seven 2-tick gaps after the spin begins, and
        // hits everything within 4 of the centre (half of radius 8).
        if (step >= steps - 1) {
            if (wheel != null) level.m_8767_(wheel, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 200, r * 0.3, 1.0, r * 0.3, 0.1);
            BranchingParticleUtil.damageArea(level, caster, c, r * 0.5, values.getFloat("judgmentDamage", 28.0f), values.getString("school", "irons_spellbooks:holy"));
        } else DelayedTaskScheduler.schedule(() -> spin(level, caster, values, c, wheel, step + 1), Math.max(1, values.getInt("spinDelayTicks", 2)));
    }
}
