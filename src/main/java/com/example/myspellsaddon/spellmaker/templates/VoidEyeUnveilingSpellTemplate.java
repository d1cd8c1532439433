/*
 * Opens an eye high over the targeted point one petal at a time, then fires a final gaze. cast
 * fixes the center and the eye position, then calls openPetal with index 0. openPetal re-schedules
 * itself through DelayedTaskScheduler every petalDelayTicks. Each petal draws lid particles on a
 * ring around the eye and damages an area at a random point within lashRadius of the center. After
 * the last petal, one more delayed task aims the gaze at the first entity the box query returns,
 * or at the center if there is none. The caster check runs only at the start of each petal, not in
 * the gaze task.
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

/**
 * An eye forms high in the sky; its petal eyelids part one by one, firing "lashes"
 * at random spots around the targeted point. Once all petals are open, the eye fires a
 * single, powerful gaze at the first living entity found near that point.
 */
public class VoidEyeUnveilingSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "void_eye_unveiling"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Void Eye Unveiling"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("lidParticle", "minecraft:reverse_portal", "Eyelid Particle"),
                ParamDef.particleParam("gazeParticle", "minecraft:soul_fire_flame", "Gaze Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.intParam("petalCount", 6, "Eyelid Petal Count"),
                ParamDef.floatParam("eyeHeight", 14f, "Eye Sky Height"),
                ParamDef.floatParam("lashRadius", 6f, "Lash Scatter Radius"),
                ParamDef.floatParam("lashDamage", 5f, "Lash Strike Damage"),
                ParamDef.intParam("petalDelayTicks", 6, "Petal Open Delay"),
                ParamDef.floatParam("gazeDamage", 30f, "Final Gaze Damage"),
                ParamDef.floatParam("collisionRadius", 1.8f, "Lash Collision Thickness"),
                ParamDef.floatParam("gazeCollisionRadius", 4.5f, "Gaze Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The targeting reach is fixed at 18 blocks and is not a parameter.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18.0f);
        Vec3 eyePos = center.m_82520_(0, values.getFloat("eyeHeight", 14f), 0);

        ParticleOptions lid = SpellMakerUtil.resolveParticle(values.getResourceLocation("lidParticle", "minecraft:reverse_portal"));
        ParticleOptions gaze = SpellMakerUtil.resolveParticle(values.getResourceLocation("gazeParticle", "minecraft:soul_fire_flame"));

        openPetal(level, caster, values, center, eyePos, lid, gaze, 0);
    }

    private void openPetal(ServerLevel level, LivingEntity caster, ParamValues values,
                            Vec3 center, Vec3 eyePos, ParticleOptions lid, ParticleOptions gaze, int petal) {
        if (!caster.m_6084_()) return;
        // petalCount is re-read and clamped to at least 1 on every petal.
        int petals = Math.max(1, values.getInt("petalCount", 6));
        // Petals are evenly spaced around a ring of radius 2.5, so 6 petals sit 60° apart.
        double angle = petal * Math.PI * 2 / petals;
        double lidR = 2.5;
        // sin(petal × 1.3) × 0.8 gives each petal its own height within ±0.8 of the eye.
        Vec3 lidPos = eyePos.m_82520_(Math.cos(angle) * lidR, Math.sin(petal * 1.3) * 0.8, Math.sin(angle) * lidR);
        if (lid != null) {
            level.m_8767_(lid, lidPos.f_82479_, lidPos.f_82480_, lidPos.f_82481_, 35, 0.4, 0.4, 0.4, 0.03);
        }

        // Taking the square root of a uniform roll spreads the lash points evenly over the disc's
        // area rather than bunching them at the center. The points lie at the center's height.
        double lashDist = Math.sqrt(level.f_46441_.m_188500_()) * values.getFloat("lashRadius", 6f);
        double lashAngle = level.f_46441_.m_188500_() * Math.PI * 2;
        Vec3 lashTarget = center.m_82520_(Math.cos(lashAngle) * lashDist, 0, Math.sin(lashAngle) * lashDist);
        if (gaze != null) {
            // The lambda maps t to a point between eyePos and lashTarget, and 20 is the sample
            // count passed to drawPath.
            BranchingParticleUtil.drawPath(level, gaze, t -> eyePos.m_165921_(lashTarget, t), 20);
        }
        // The lash damage applies even when the gaze particle is null.
        BranchingParticleUtil.damageArea(level, caster, lashTarget, values.getFloat("collisionRadius", 1.8f),
                values.getFloat("lashDamage", 5f), values.getString("school", "irons_spellbooks:eldritch"));

        // The last petal has index petals − 1. Instead of opening another petal, it schedules the
        // gaze one delay later. With 6 petals and a 6-tick delay, petals open at ticks 0 to 30 and
        // the gaze fires at 36.
        if (petal >= petals - 1) {
            DelayedTaskScheduler.schedule(() -> {
                // The box spans 20 × 20 horizontally and runs from 4 below to 6 above the center.
                // findFirst takes the query's first result, not the nearest entity.
                LivingEntity target = level.m_6443_(LivingEntity.class,
                        new AABB(center.f_82479_ - 10, center.f_82480_ - 4, center.f_82481_ - 10,
                                center.f_82479_ + 10, center.f_82480_ + 6, center.f_82481_ + 10),
                        e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);
                // The gaze aims 1 block above the target's position, or at the bare center when
                // nothing was found.
                Vec3 focus = target != null ? target.m_20182_().m_82520_(0, 1, 0) : center;
                if (gaze != null) {
                    level.m_8767_(gaze, eyePos.f_82479_, eyePos.f_82480_, eyePos.f_82481_, 100, 2.0, 1.0, 2.0, 0.08);
                    BranchingParticleUtil.drawPath(level, gaze, t -> eyePos.m_165921_(focus, t), 34);
                }
                BranchingParticleUtil.damageArea(level, caster, focus, values.getFloat("gazeCollisionRadius", 4.5f),
                        values.getFloat("gazeDamage", 30f), values.getString("school", "irons_spellbooks:eldritch"));
            }, Math.max(1, values.getInt("petalDelayTicks", 6)));
            return;
        }

        // Each petal is scheduled after the previous one has fired, so petalDelayTicks sets the
        // spacing between petals.
        DelayedTaskScheduler.schedule(() ->
                openPetal(level, caster, values, center, eyePos, lid, gaze, petal + 1),
                Math.max(1, values.getInt("petalDelayTicks", 6)));
    }
}
