/*
 * Scatters a set of impact points around the targeted point and at once shows a burst of wing
 * particles high above each one. After a windup delay it strikes every impact point with a small
 * box of damage. cast chooses all points, draws the wing particles, and schedules a single
 * diveStrike call through DelayedTaskScheduler with the list of impact points and the resolved
 * talon particle. The sky positions are used only for particles; damage depends only on the impact
 * points.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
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
 * Pterodactyl Swarm Dive (Advanced)
 * <p>Particle-driven: wing particles appear in the sky above randomly scattered impact points
 * around the targeted location. After a windup delay, each flock member dives and its talon
 * strikes a small area at its own impact point.</p>
 */
public class PterodactylSwarmDiveSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on flockSize applied in cast; it caps the number of impact points, wing bursts
     * and damage boxes per cast.
     */
    private static final int MAX_FLOCK_SIZE = 64;

    @Override public String id() { return "pterodactyl_swarm_dive"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Pterodactyl Swarm Dive"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("wingParticle", "minecraft:cloud", "Wing Particle"),
                ParamDef.particleParam("talonParticle", "minecraft:crit", "Talon Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("flockSize", 14, "Flock Size"),
                ParamDef.floatParam("scatterRadius", 9.0f, "Dive Scatter Radius"),
                ParamDef.floatParam("skyHeight", 13.0f, "Sky Height"),
                ParamDef.floatParam("talonDamage", 4.0f, "Per-Talon Damage"),
                ParamDef.intParam("windupDelayTicks", 6, "Windup Delay"),
                ParamDef.floatParam("collisionRadius", 1.2f, "Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18);
        ParticleOptions wing = SpellMakerUtil.resolveParticle(values.getResourceLocation("wingParticle", "minecraft:cloud"));
        ParticleOptions talon = SpellMakerUtil.resolveParticle(values.getResourceLocation("talonParticle", "minecraft:crit"));

        // flockSize is clamped to 1–64, so 0 gives one diver and 200 gives 64.
        int flock = Math.min(MAX_FLOCK_SIZE, Math.max(1, values.getInt("flockSize", 14)));
        double scatter = values.getFloat("scatterRadius", 9.0f);
        double skyH = values.getFloat("skyHeight", 13.0f);

        List<Vec3> targets = new ArrayList<>();
        for (int i = 0; i < flock; i++) {
            // Each impact point gets its own random angle and a radius equal to the square root of
            // a separate random draw times scatter, all at the centre's height.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double radius = Math.sqrt(level.f_46441_.m_188500_()) * scatter;
            Vec3 impact = center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            targets.add(impact);

            // The wing burst sits skyH above its impact point, shifted horizontally by two more
            // random draws; this shift never moves the impact point itself.
            Vec3 sky = impact.m_82520_((level.f_46441_.m_188500_() - 0.5) * 4.0, skyH,
                    (level.f_46441_.m_188500_() - 0.5) * 4.0);
            if (wing != null) {
                level.m_8767_(wing, sky.f_82479_, sky.f_82480_, sky.f_82481_, 20, 0.5, 0.3, 0.5, 0.03);
            }
        }

        // One task is scheduled for the whole flock, so every diver strikes on the same call; the
        // delay is at least 1.
        DelayedTaskScheduler.schedule(() -> diveStrike(level, caster, values, targets, talon),
                Math.max(1, values.getInt("windupDelayTicks", 6)));
    }

    private void diveStrike(ServerLevel level, LivingEntity caster, ParamValues values,
                            List<Vec3> targets, ParticleOptions talon) {
        // If caster.m_6084_() is false when the windup ends, no diver strikes and no talon
        // particles appear.
        if (!caster.m_6084_()) return;
        for (Vec3 impact : targets) {
            if (talon != null) {
                level.m_8767_(talon, impact.f_82479_, impact.f_82480_ + 0.3, impact.f_82481_, 18, 0.3, 0.3, 0.3, 0.03);
            }
            // Each impact's box spans collisionRadius on each horizontal side and runs from 1
            // below to 2 above the impact height, so it is 2.4 wide and 3 tall with the default
            // 1.2.
            float collisionRadius = values.getFloat("collisionRadius", 1.2f);
            List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                    new AABB(impact.f_82479_ - collisionRadius, impact.f_82480_ - 1.0, impact.f_82481_ - collisionRadius,
                            impact.f_82479_ + collisionRadius, impact.f_82480_ + 2.0, impact.f_82481_ + collisionRadius),
                    entity -> entity != caster && entity.m_6084_());
            // Each impact is queried separately, so a target inside overlapping boxes is hit once
            // per box: two impacts 1 apart with radius 1.2 can both reach a target between them,
            // for 2 × 4.0 = 8 damage.
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target,
                        values.getFloat("talonDamage", 4.0f),
                        values.getString("school", "irons_spellbooks:nature"), false, 0, 0);
            }
        }
    }
}
