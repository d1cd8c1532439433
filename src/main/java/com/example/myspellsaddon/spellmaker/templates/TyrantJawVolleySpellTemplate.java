/*
 * Bites everything in a fan in front of the caster in a single call, with no scheduling. The jaw
 * spots are spread evenly across a horizontal cone centered on the caster's look direction, each
 * at a random 70–100% of jawRange. At each spot it spawns particles and damages every entity the
 * box query returns. Boxes can overlap, so one entity may be bitten by several jaws.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Snapping jaws erupt in a cone in front of the caster, each biting
 * the living entities around its spot.
 */
public class TyrantJawVolleySpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on jaws per cast, which also bounds the particle bursts and entity queries.
     */
    private static final int MAX_JAW_COUNT = 64;

    @Override
    public String id() { return "tyrant_jaw_volley"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.ADVANCED; }

    @Override
    public String displayName() { return "Tyrant Jaw Volley"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("jawParticle", "minecraft:crit", "Jaw Snap Particle"),
                ParamDef.particleParam("boneParticle", "minecraft:bone_meal", "Bone Splinter Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("jawCount", 9, "Jaw Count"),
                ParamDef.floatParam("coneAngleDegrees", 100f, "Spread Cone Angle"),
                ParamDef.floatParam("jawRange", 7f, "Jaw Range"),
                ParamDef.floatParam("biteDamage", 7f, "Per-Jaw Bite Damage"),
                ParamDef.floatParam("collisionRadius", 1.4f, "Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        ParticleOptions jaw = SpellMakerUtil.resolveParticle(values.getResourceLocation("jawParticle", "minecraft:crit"));
        ParticleOptions bone = SpellMakerUtil.resolveParticle(values.getResourceLocation("boneParticle", "minecraft:bone_meal"));

        // The origin is raised 1.3, and each jaw is later lowered 0.8, so the jaws sit 0.5 above
        // the caster's position height.
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.3, 0);
        Vec3 look = caster.m_20154_();
        // Only the horizontal x and z of the look vector count. atan2(z, x) pairs with the
        // cos-for-x and sin-for-z offsets below.
        double baseAngle = Math.atan2(look.f_82481_, look.f_82479_);

        // jawCount is clamped into the range 1 to 64.
        int count = Math.min(MAX_JAW_COUNT, Math.max(1, values.getInt("jawCount", 9)));
        double coneRad = Math.toRadians(values.getFloat("coneAngleDegrees", 100f));
        double range = values.getFloat("jawRange", 7f);

        for (int i = 0; i < count; i++) {
            // t spreads the jaws evenly from one cone edge to the other. With 9 jaws and 100°,
            // they sit 12.5° apart from −50° to +50°, and a single jaw points straight ahead.
            double t = (count == 1) ? 0.5 : (i / (double) (count - 1));
            double angle = baseAngle - coneRad / 2.0 + coneRad * t;
            // The distance factor ranges from 0.7 to 1.0, so the default range of 7 gives 4.9 to 7
            // blocks.
            double dist = range * (0.7 + level.f_46441_.m_188500_() * 0.3);
            Vec3 jawPos = origin.m_82520_(Math.cos(angle) * dist, -0.8, Math.sin(angle) * dist);
            if (jaw != null) {
                level.m_8767_(jaw, jawPos.f_82479_, jawPos.f_82480_, jawPos.f_82481_, 22, 0.35, 0.25, 0.35, 0.04);
            }
            if (bone != null) {
                level.m_8767_(bone, jawPos.f_82479_, jawPos.f_82480_, jawPos.f_82481_, 8, 0.25, 0.15, 0.25, 0.02);
            }
            // The hit box extends collisionRadius sideways and downward but only a fixed 1.6 above
            // the jaw.
            float collisionRadius = values.getFloat("collisionRadius", 1.4f);
            List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                    new AABB(jawPos.f_82479_ - collisionRadius, jawPos.f_82480_ - collisionRadius, jawPos.f_82481_ - collisionRadius,
                            jawPos.f_82479_ + collisionRadius, jawPos.f_82480_ + 1.6, jawPos.f_82481_ + collisionRadius),
                    e -> e != caster && e.m_6084_());
            for (LivingEntity target : hit) {
                // Each entity in a jaw's box takes the full biteDamage once for that jaw.
                SpellMakerUtil.applyDamage(level, caster, caster, target,
                        values.getFloat("biteDamage", 7f), values.getString("school", "irons_spellbooks:nature"), false, 0, 0);
            }
        }
    }
}
