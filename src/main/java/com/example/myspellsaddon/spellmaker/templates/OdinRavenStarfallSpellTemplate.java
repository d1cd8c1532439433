/*
 * Runs a step-by-step orbit around a point up to 18 blocks from the caster, then ends with an area
 * blast. orbit calls itself through DelayedTaskScheduler, passing a step counter. Each step places
 * two opposing particle points on a circle, damages at most one entity in a box around the centre,
 * and either schedules the next step or, on the last step, draws rune lines and damages everything
 * in range. The chain stops early when the caster fails the m_6084_ check.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Two ravens orbit a targeted point marking an enemy each step, then converge in a rune burst. */
public class OdinRavenStarfallSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "odin_raven_starfall"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Odin's Raven Starfall"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("ravenParticle", "minecraft:soul_fire_flame", "Raven Particle"),
                ParamDef.particleParam("runeParticle", "minecraft:enchant", "Rune Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("orbitRadius", 5f, "Raven Orbit Radius"),
                ParamDef.intParam("orbitSteps", 6, "Orbit Steps"),
                ParamDef.intParam("stepDelayTicks", 8, "Orbit Delay"),
                ParamDef.floatParam("markDamage", 5f, "Raven Mark Damage"),
                ParamDef.floatParam("convergenceDamage", 20f, "Convergence Damage")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18.0f);
        ParticleOptions raven = SpellMakerUtil.resolveParticle(v.getResourceLocation("ravenParticle", "minecraft:soul_fire_flame"));
        ParticleOptions rune = SpellMakerUtil.resolveParticle(v.getResourceLocation("runeParticle", "minecraft:enchant"));
        // Step 0 runs in the same tick as the cast.
        orbit(level, caster, v, c, raven, rune, 0);
    }

    private void orbit(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 c,
                       ParticleOptions raven,
                       ParticleOptions rune, int step) {
        if (!caster.m_6084_()) return;
        // Parameters are read again on every step.
        double r = v.getFloat("orbitRadius", 5f);
        // Each step advances the angle by a fixed 60 degrees, whatever orbitSteps is. With 6
        // steps, the angles run from 0 to 300 degrees.
        double angle = step * Math.PI / 3.0;
        Vec3 p1 = c.m_82520_(Math.cos(angle)*r, 2 + Math.sin(angle*1.7), Math.sin(angle)*r);
        // The second point mirrors the first through the centre horizontally. The two heights bob
        // around 2 blocks at different rates.
        Vec3 p2 = c.m_82520_(-Math.cos(angle)*r, 2 + Math.cos(angle*1.4), -Math.sin(angle)*r);

        if (raven != null) {
            level.m_8767_(raven, p1.f_82479_, p1.f_82480_, p1.f_82481_, 35, 0.3,0.3,0.3, 0.02);
            level.m_8767_(raven, p2.f_82479_, p2.f_82480_, p2.f_82481_, 35, 0.3,0.3,0.3, 0.02);
        }
        // The search box reaches orbitRadius horizontally, 3 blocks below the centre and 5 above
        // it.
        AABB zone = new AABB(c.f_82479_-r,c.f_82480_-3,c.f_82481_-r,c.f_82479_+r,c.f_82480_+5,c.f_82481_+r);
        // Only the first matching entity the query returns is damaged, so the same entity can be
        // marked on every step.
        LivingEntity target = level.m_6443_(LivingEntity.class, zone,
                e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);
        if (target != null) {
            // Calls the applyDamage overload with false, 0, 0 as its last three arguments, unlike
            // the other templates, which pass the ParamValues.
            SpellMakerUtil.applyDamage(level, caster, caster, target, v.getFloat("markDamage", 5f),
                    v.getString("school", "irons_spellbooks:ender"), false, 0, 0);
        }

        int steps = Math.max(1, v.getInt("orbitSteps", 6));
        // The last step is step orbitSteps − 1. With the defaults (6 steps, 8 ticks), it runs 40
        // ticks after the cast. With orbitSteps ≤ 1, the very first call is also the last, and it
        // still does its mark before the blast.
        if (step >= steps - 1) {
            if (rune != null) {
                for (int i=0;i<4;i++) {
                    double cornerAngle = i * Math.PI / 2.0;
                    Vec3 p = c.m_82520_(Math.cos(cornerAngle)*r, 1.5, Math.sin(cornerAngle)*r);
                    // Draws a 16-sample particle path between each of four points and the centre.
                    // The points sit 90 degrees apart on the orbit circle, 1.5 blocks up.
                    BranchingParticleUtil.drawPath(level, rune, t -> p.m_165921_(c, t), 16);
                }
                level.m_8767_(rune, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 180, r, 1.5, r, 0.05);
            }
            // The blast reaches 2 blocks past the orbit radius. It still happens when the rune
            // particle could not be resolved.
            BranchingParticleUtil.damageArea(level, caster, c, r + 2.0, v.getFloat("convergenceDamage", 20f),
                    v.getString("school", "irons_spellbooks:ender"));
            // Returns so that no further step is scheduled after the blast.
            return;
        }
        DelayedTaskScheduler.schedule(() -> orbit(level, caster, v, c, raven, rune, step+1),
                Math.max(1, v.getInt("stepDelayTicks", 8)));
    }
}
