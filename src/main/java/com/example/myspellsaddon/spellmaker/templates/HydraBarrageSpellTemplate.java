/*
 * Fires a fan of instant beams from just in front of the caster. All heads share one origin at
 * chest height and are spread evenly across a horizontal cone centred on the caster's facing. Each
 * beam gets its own particle line and its own hit search, and damages whatever that search
 * returns. Beams are applied in a single pass within the cast call, with nothing scheduled for
 * later.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

// Fans out several damage beams in a horizontal cone in front of the caster.
public class HydraBarrageSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on heads, which keeps one cast's beam, particle and hit-search work limited no
     * matter what headCount is configured.
     */
    private static final int MAX_HEAD_COUNT = 64;

    @Override public String id() { return "hydra_barrage"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Hydra Barrage"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> defs = new ArrayList<>(List.of(
                ParamDef.particleParam("headParticle", "minecraft:crit", "Head Snap Particle"),
                ParamDef.particleParam("beamParticle", "minecraft:soul_fire_flame", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("headCount", 7, "Head Count"),
                ParamDef.floatParam("coneAngleDegrees", 80f, "Spread Cone Angle"),
                ParamDef.floatParam("headOffsetRadius", 1.5f, "Distance From Caster Each Head Spawns At"),
                ParamDef.floatParam("beamRange", 12f, "Beam Range Per Head"),
                ParamDef.floatParam("biteDamage", 5f, "Per-Head Beam Damage"),
                ParamDef.floatParam("beamWidth", 0.2f, "Beam Hitbox Width"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        defs.addAll(SpellMakerUtil.spellOnlyParams());
        return defs;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions head = SpellMakerUtil.resolveParticle(values.getResourceLocation("headParticle", "minecraft:crit"));
        ParticleOptions beamParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("beamParticle", "minecraft:soul_fire_flame"));
        String school = values.getString("school", "irons_spellbooks:nature");

        // Beams start 1.3 blocks above the caster's position.
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.3, 0);
        Vec3 look = caster.m_20154_();
        // Only the horizontal part of the look vector sets the yaw, so looking up or down never
        // tilts the beams.
        double baseAngle = Math.atan2(look.f_82481_, look.f_82479_);
        // The head count is clamped to the range 1 to 64. A value of 0 or a negative value still
        // produces one head.
        int count = Math.min(MAX_HEAD_COUNT, Math.max(1, values.getInt("headCount", 7)));
        double coneRad = Math.toRadians(values.getFloat("coneAngleDegrees", 80f));
        double offsetRadius = values.getFloat("headOffsetRadius", 1.5f);
        double beamRange = values.getFloat("beamRange", 12f);
        float biteDamage = values.getFloat("biteDamage", 5f);
        float beamWidth = values.getFloat("beamWidth", 0.2f);

        for (int i = 0; i < count; i++) {
            // t runs from 0 to 1 across the heads. A single head uses 0.5, which places it
            // straight along the facing direction.
            double t = count == 1 ? 0.5 : (double) i / (count - 1);
            // With 7 heads and an 80° cone, heads are 80/6 ≈ 13.3° apart, running from 40° left of
            // the facing to 40° right.
            double angle = baseAngle - coneRad / 2.0 + coneRad * t;
            Vec3 headDir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            // Each head sits offsetRadius out along its own direction. Its beam then extends
            // beamRange further, so with the defaults a beam ends 1.5 + 12 = 13.5 blocks from the
            // origin.
            Vec3 headPos = origin.m_82549_(headDir.m_82490_(offsetRadius));
            Vec3 beamEnd = headPos.m_82549_(headDir.m_82490_(beamRange));

            if (head != null) {
                level.m_8767_(head, headPos.f_82479_, headPos.f_82480_, headPos.f_82481_, 14, 0.2, 0.2, 0.2, 0.03);
            }
            if (beamParticle != null) {
                SpellMakerUtil.spawnParticleLine(level, beamParticle, headPos, beamEnd, 10);
            }
            // Each beam collects and damages its targets separately, so an entity crossed by two
            // beams is hit twice.
            List<LivingEntity> struck = SpellMakerUtil.gatherAlongLine(level, headPos, beamEnd, caster, beamWidth);
            for (LivingEntity target : struck) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, biteDamage, school, values);
            }
        }
    }
}
