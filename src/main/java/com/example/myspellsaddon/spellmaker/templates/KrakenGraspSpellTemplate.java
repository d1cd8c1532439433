/*
 * Casts a ring attack around the point picked by getTargetedPoint. A clamped number of points are
 * spaced evenly on a circle of ringRadius, and each point gets a foam splash, a tentacle path
 * drawn between it and the center, and an immediate slam through damageArea. One delayed task is
 * then queued: after constrictDelayTicks it bursts tentacle particles above the center and deals
 * the larger constrict damage there. A particle that resolves to null only removes its visuals,
 * and the damage calls still run.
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

public class KrakenGraspSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper bound for tentacleCount, so a requested count of 100 becomes 48.
     */
    private static final int MAX_TENTACLE_COUNT = 48;

    @Override public String id() { return "kraken_grasp"; }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override public String displayName() { return "Kraken's Grasp"; }

    @Override
    public List<ParamDef> params() {
        // List.of is immutable, so it is copied into an ArrayList before the shared spell-only
        // params are appended.
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("tentacleParticle", "minecraft:squid_ink", "Tentacle Particle"),
                ParamDef.particleParam("foamParticle", "minecraft:bubble_pop", "Foam Splash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.intParam("tentacleCount", 8, "Tentacle Count"),
                ParamDef.floatParam("ringRadius", 6.0F, "Tentacle Ring Radius"),
                ParamDef.floatParam("slamDamage", 6.0F, "Tentacle Slam Damage"),
                ParamDef.intParam("constrictDelayTicks", 10, "Constrict Delay"),
                ParamDef.floatParam("constrictRadius", 3.5F, "Constrict Radius"),
                ParamDef.floatParam("constrictDamage", 22.0F, "Constrict Damage"),
                ParamDef.floatParam("collisionRadius", 1.6F, "Tentacle Collision Thickness")));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues params) {
        // When the bound-spell override reports that it handled the cast, none of the ring, slam
        // or constrict effects run.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, params)) {
            return;
        }

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18.0F);
        ParticleOptions tentacle = SpellMakerUtil.resolveParticle(params.getResourceLocation("tentacleParticle", "minecraft:squid_ink"));
        ParticleOptions foam = SpellMakerUtil.resolveParticle(params.getResourceLocation("foamParticle", "minecraft:bubble_pop"));
        // Clamped to 1..48: zero or a negative value gives 1, and the default gives 8.
        int count = Math.min(MAX_TENTACLE_COUNT, Math.max(1, params.getInt("tentacleCount", 8)));
        double radius = params.getFloat("ringRadius", 6.0F);

        for (int i = 0; i < count; i++) {
            // The points are spaced evenly. With 8 tentacles each step is 45 degrees, so i = 2
            // gives cos 0 and sin 1, and that point's offset is (0, 0, radius).
            double angle = i * Math.PI * 2.0D / count;
            Vec3 pos = center.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            if (foam != null) {
                level.m_8767_(foam, pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, 0.4D, 0.1D, 0.4D, 0.03D);
            }
            if (tentacle != null) {
                BranchingParticleUtil.drawPath(level, tentacle, t -> pos.m_165921_(center, t), 16);
            }
            // Slam damage is applied separately at each ring point, with collisionRadius as the
            // area size, in the same pass that draws that tentacle.
            BranchingParticleUtil.damageArea(level, caster, pos, params.getFloat("collisionRadius", 1.6F),
                    params.getFloat("slamDamage", 6.0F), params.getString("school", "irons_spellbooks:ice"));
        }

        // The lambda keeps level, caster, center and the params object, and reads the constrict
        // values only when it fires. A delay of zero or less is raised to 1 tick.
        DelayedTaskScheduler.schedule(() -> {
            // If this caster check fails when the task runs, the whole constrict is skipped.
            if (!caster.m_6084_()) {
                return;
            }
            if (tentacle != null) {
                level.m_8767_(tentacle, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 150, 2.5D, 1.5D, 2.5D, 0.08D);
            }
            BranchingParticleUtil.damageArea(level, caster, center, params.getFloat("constrictRadius", 3.5F),
                    params.getFloat("constrictDamage", 22.0F), params.getString("school", "irons_spellbooks:ice"));
        }, Math.max(1, params.getInt("constrictDelayTicks", 10)));
    }
}
