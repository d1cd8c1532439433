/*
 * Deals instant damage in a cone in front of the caster and draws the cone with particles. Five
 * particle rays spread across the cone only for show. The hit test is separate: it gathers living
 * entities in a cube around the origin, then keeps those whose bounding-box centre is within range
 * and within coneAngleDegrees of the forward direction. Each target that passes receives one
 * applyDamage call, optionally with damage over time.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ConeBlastSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "cone_blast";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.INSTANT_CAST;
    }

    @Override
    public String displayName() {
        return "Cone Blast";
    }

    @Override
    public List<ParamDef> params() {
        // The list is made mutable so that spellOnlyParams can be appended.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:flame", "Cone Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("range", 8.0f, "Cone Range"),
                ParamDef.floatParam("coneAngleDegrees", 45.0f, "Cone Half-Angle (degrees off center)"),
                ParamDef.floatParam("damage", 10.0f, "Damage"),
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
        float range = values.getFloat("range", 8.0f);
        // This is a half-angle, so the default of 45 gives a cone 90 degrees wide.
        float coneAngleDegrees = values.getFloat("coneAngleDegrees", 45.0f);
        float damage = values.getFloat("damage", 10.0f);
        String school = values.getString("school", "irons_spellbooks:fire");
        boolean damageOverTime = values.getBoolean("damageOverTime", false);
        int dotDurationTicks = values.getInt("dotDurationTicks", 60);
        int dotTickInterval = values.getInt("dotTickInterval", 10);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:flame"));

        Vec3 origin = caster.m_146892_();
        Vec3 forward = caster.m_20154_();

        // Particles sweep outward along five rays spread across the cone
        if (particle != null) {
            // i / 2.0 yields the factors −1, −0.5, 0, 0.5 and 1. At 45 degrees this gives rays at
            // −45, −22.5, 0, 22.5 and 45 degrees.
            for (int i = -2; i <= 2; i++) {
                double angleRad = Math.toRadians(coneAngleDegrees * (i / 2.0));
                // The rotation is only about the vertical axis and keeps forward's Y component.
                // The rays therefore fan out sideways and keep the look pitch.
                Vec3 dir = rotateAroundY(forward, angleRad);
                SpellMakerUtil.spawnParticleLine(level, particle, origin, origin.m_82549_(dir.m_82490_(range)), 8);
            }
        }

        AABB searchBox = new AABB(
                origin.f_82479_ - range, origin.f_82480_ - range, origin.f_82481_ - range,
                origin.f_82479_ + range, origin.f_82480_ + range, origin.f_82481_ + range);
        // The cube is a coarse first pass. Its corners lie up to range × √3 away, so the exact
        // distance check below trims them.
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, searchBox,
                e -> e != caster && e.m_6084_());

        for (LivingEntity target : candidates) {
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(origin);
            double dist = toTarget.m_82553_();
            // Very short vectors are skipped because they cannot be normalised into a meaningful
            // direction.
            if (dist > range || dist < 0.0001) continue;
            // Rounding can push the dot product of unit vectors slightly outside [−1, 1], which
            // would make acos return NaN, so it is clamped first. For example, a target 5 blocks
            // ahead and 5 blocks to the side gives 45 degrees.
            double angleBetween = Math.toDegrees(Math.acos(Mth.m_14008_(forward.m_82541_().m_82526_(toTarget.m_82541_()), -1.0, 1.0)));
            // The comparison is inclusive, so a target exactly on the cone edge is hit.
            if (angleBetween <= coneAngleDegrees) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage,
                        school, damageOverTime, dotDurationTicks, dotTickInterval);
            }
        }
    }

    // Rotates a vector around the Y axis
    private Vec3 rotateAroundY(Vec3 v, double angleRad) {
        // This is a standard rotation in the XZ plane that preserves vector length. For example,
        // (0, 0, 1) rotated by 45 degrees becomes about (0.707, 0, 0.707).
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        return new Vec3(v.f_82479_ * cos + v.f_82481_ * sin, v.f_82480_, -v.f_82479_ * sin + v.f_82481_ * cos);
    }
}
