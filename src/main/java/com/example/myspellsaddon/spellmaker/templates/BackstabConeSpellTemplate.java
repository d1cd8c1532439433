/*
 * Casts an instant cone attack aimed opposite the caster's facing. If the bound-spell override
 * does not take the cast, cast() draws five particle rays across the cone and gathers living
 * entities in a cube around the origin. It then damages each one that is within range and whose
 * direction lies within coneAngleDegrees of the rear vector. The rear vector keeps the vertical
 * part of the facing, so the hit cone tilts with pitch. rotateAroundY fans only the visual rays,
 * about the vertical axis.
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

/**
 * Damages every living entity inside a cone pointing behind the caster, measured from the
 * caster's eye position, within {@code range} and {@code coneAngleDegrees} of the rear direction.
 */
public class BackstabConeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "backstab_cone"; }
    @Override public TemplateCategory category() { return TemplateCategory.INSTANT_CAST; }
    @Override public String displayName() { return "Backstab Cone"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:crit", "Cone Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 6f, "Cone Range"),
                ParamDef.floatParam("coneAngleDegrees", 60f, "Cone Half-Angle (degrees off rear-center)"),
                ParamDef.floatParam("damage", 14f, "Damage (bonus vs. front-facing Cone Blast)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // If the override handles the cast, no particles are drawn and no damage is dealt.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        float range = v.getFloat("range", 6f);
        float coneAngleDegrees = v.getFloat("coneAngleDegrees", 60f);
        float damage = v.getFloat("damage", 14f);
        String school = v.getString("school", "irons_spellbooks:evocation");
        boolean damageOverTime = v.getBoolean("damageOverTime", false);
        int dotDurationTicks = v.getInt("dotDurationTicks", 60);
        int dotTickInterval = v.getInt("dotTickInterval", 10);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:crit"));

        Vec3 origin = caster.m_146892_();
        Vec3 rear = caster.m_20154_().m_82490_(-1); // direction pointing away from where the caster is facing

        if (particle != null) {
            // Running i from -2 to 2 gives five rays at -1, -0.5, 0, 0.5 and 1 times the
            // half-angle, which is -60, -30, 0, 30 and 60 degrees at the default.
            for (int i = -2; i <= 2; i++) {
                double angleRad = Math.toRadians(coneAngleDegrees * (i / 2.0));
                Vec3 dir = rotateAroundY(rear, angleRad);
                SpellMakerUtil.spawnParticleLine(level, particle, origin, origin.m_82549_(dir.m_82490_(range)), 6);
            }
        }

        // This cube of side 2 * range is only a coarse prefilter; the distance and angle tests
        // below trim it down to the cone.
        AABB bounds = new AABB(origin.f_82479_ - range, origin.f_82480_ - range, origin.f_82481_ - range,
                origin.f_82479_ + range, origin.f_82480_ + range, origin.f_82481_ + range);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, bounds,
                e -> e != caster && e.m_6084_())) {
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(origin);
            double dist = toTarget.m_82553_();
            // Targets beyond range sit in the cube's corners. Near-zero distances are skipped
            // because normalizing a zero vector gives no direction to compare.
            if (dist > range || dist < 0.0001) continue;

            // The angle from the rear axis is the acos of the dot product of two unit vectors. The
            // clamp keeps rounding error from pushing that value outside [-1, 1], where acos
            // returns NaN. A target straight behind measures 0 degrees and is hit; one directly to
            // the side measures 90 and is missed at the default of 60.
            double angleBetween = Math.toDegrees(Math.acos(Mth.m_14008_(rear.m_82541_().m_82526_(toTarget.m_82541_()), -1.0, 1.0)));
            // coneAngleDegrees is a half-angle, so the full cone is twice as wide.
            if (angleBetween <= coneAngleDegrees) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school,
                        damageOverTime, dotDurationTicks, dotTickInterval);
            }
        }
    }

    /**
     * Rotates v about the vertical axis by angleRad and keeps y unchanged; for example, (0,0,1)
     * rotated by 90 degrees becomes (1,0,0).
     */
    private Vec3 rotateAroundY(Vec3 v, double angleRad) {
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        return new Vec3(v.f_82479_ * cos + v.f_82481_ * sin, v.f_82480_, -v.f_82479_ * sin + v.f_82481_ * cos);
    }
}
