/*
 * Fires volleys of pounce strikes spread across a horizontal fan in front of the caster. cast
 * resolves the claw and dust particles once and starts volley 0. Each volley re-reads the caster's
 * position and facing and spreads its pounces evenly over the fan. It draws a path to each
 * jittered landing point, damages entities in a box there, then schedules the next volley through
 * DelayedTaskScheduler. This stops once volleyCount is reached or the caster check fails. Each
 * later volley narrows the fan by a quarter of the original angle.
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
 * Volleys of "raptor" pounces fan out from the caster across a cone in the look direction. Each pounce
 * draws a claw-slash path to a slightly jittered landing point, kicks up dust there and damages targets
 * around it. Volleys follow each other after a delay, each with a narrower cone than the one before.
 */
public class RaptorPackPounceSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on pounces per volley, applied after raptorCount has been raised to at least 1.
     */
    private static final int MAX_RAPTOR_COUNT = 48;

    @Override public String id() { return "raptor_pack_pounce"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Raptor Pack Pounce"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("clawParticle", "minecraft:sweep_attack", "Claw Slash Particle"),
                ParamDef.particleParam("dustParticle", "minecraft:poof", "Landing Dust Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("raptorCount", 7, "Raptors Per Volley"),
                ParamDef.floatParam("coneAngleDegrees", 70.0f, "Spread Cone Angle"),
                ParamDef.floatParam("pounceDistance", 9.0f, "Pounce Distance"),
                ParamDef.floatParam("clawDamage", 5.0f, "Claw Slash Damage"),
                ParamDef.intParam("volleyCount", 2, "Volley Count"),
                ParamDef.intParam("volleyDelayTicks", 8, "Delay Between Volleys"),
                ParamDef.floatParam("collisionRadius", 1.3f, "Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions claw = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("clawParticle", "minecraft:sweep_attack"));
        ParticleOptions dust = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("dustParticle", "minecraft:poof"));
        volley(level, caster, values, claw, dust, 0);
    }

    private void volley(ServerLevel level, LivingEntity caster, ParamValues values,
                        ParticleOptions claw, ParticleOptions dust, int volleyIndex) {
        if (!caster.m_6084_()) return;
        // Starts 1.2 above the caster's position; landing points subtract the same 1.2, so they
        // sit at the caster's own height.
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        // Only the horizontal parts of the look vector set the fan's centre angle, so looking up
        // or down does not tilt the volley.
        double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);
        int raptors = Math.min(MAX_RAPTOR_COUNT, Math.max(1, values.getInt("raptorCount", 7)));
        // Volley 0 uses the full angle, volley 1 75% and volley 2 50%, and from volley 4 on the
        // fan is 0 so every pounce goes straight ahead; the default 70° gives 70°, 52.5° and 35°.
        double coneRad = Math.toRadians(values.getFloat("coneAngleDegrees", 70.0f)) * Math.max(0.0, 1.0 - volleyIndex * 0.25);
        double pounceDist = values.getFloat("pounceDistance", 9.0f);

        for (int i = 0; i < raptors; i++) {
            // Spreads pounces evenly from one edge of the fan to the other; a single pounce uses
            // 0.5 to go down the middle. With 7 raptors and 70°, yaws step by about 11.7° from
            // −35° to +35° around baseYaw.
            double t = (raptors == 1) ? 0.5 : (double) i / (raptors - 1);
            double yaw = baseYaw - coneRad / 2 + coneRad * t;

            // Random change to the pounce length of up to ±7.5% of pounceDistance, about ±0.68
            // blocks at the default 9.
            double jitter = (level.f_46441_.m_188500_() - 0.5) * pounceDist * 0.15;
            Vec3 impact = origin.m_82520_(Math.cos(yaw) * (pounceDist + jitter), -1.2,
                    Math.sin(yaw) * (pounceDist + jitter));

            if (claw != null) {
                // The lambda maps the path parameter tt through m_165921_ from origin to impact.
                BranchingParticleUtil.drawPath(level, claw, tt -> origin.m_165921_(impact, tt), 14);
            }
            if (dust != null) {
                level.m_8767_(dust, impact.f_82479_, impact.f_82480_, impact.f_82481_, 12, 0.3, 0.1, 0.3, 0.02);
            }

            float radius = values.getFloat("collisionRadius", 1.3f);
            // The box reaches collisionRadius sideways but 1.5 below and 2.0 above the landing
            // point, so it is not centred vertically.
            AABB hitArea = new AABB(impact.f_82479_ - radius, impact.f_82480_ - 1.5, impact.f_82481_ - radius,
                    impact.f_82479_ + radius, impact.f_82480_ + 2.0, impact.f_82481_ + radius);
            List<LivingEntity> hit = level.m_6443_(LivingEntity.class, hitArea,
                    e -> e != caster && e.m_6084_());
            // An entity inside several overlapping landing boxes is damaged once per box, and
            // damage over time is always off here.
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("clawDamage", 5.0f),
                        values.getString("school", "irons_spellbooks:nature"), false, 0, 0);
            }
        }

        int volleys = Math.max(1, values.getInt("volleyCount", 2));
        // The last volley stops here; with volleyCount 2, volley 0 schedules volley 1 and volley 1
        // ends.
        if (volleyIndex >= volleys - 1) return;
        DelayedTaskScheduler.schedule(
                () -> volley(level, caster, values, claw, dust, volleyIndex + 1),
                Math.max(1, values.getInt("volleyDelayTicks", 8)));
    }
}
