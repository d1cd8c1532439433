/*
 * Runs a staged area attack: cast lays out a ring of points around the caster and shows a
 * telegraph at each, then hands off to the scheduler. The scheduler chains one eruptWave call per
 * wave and ends with a single finale call. The ring list and the particle options resolved in cast
 * are captured by each scheduled lambda and shared by every later stage, while numeric settings
 * are read again from the values on each wave. Each wave sprays projectiles in a full circle from
 * every ring point, tracing a curved path built by quadratic and damaging a small area at each
 * landing spot. The chain stops early, with nothing more scheduled, once the caster check at the
 * start of a stage fails.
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

/**
 * Volcanic Field Eruption — a UNIQUE, multi-stage spell.
 *
 * <p>Several volcanoes are placed in a ring around the caster. After a short rumble-build,
 * each volcano erupts omni-directionally: lava projectiles fly outward in a full ring,
 * each arcing up and landing as their own impact. The volcanoes erupt again in waves of
 * growing range before a final per-volcano finale.</p>
 *
 * <p>Stages: Field Setup → Volcano Buildup → Omni-Eruption Wave ×N → Finale.</p>
 */
public class VolcanicFieldEruptionSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper clamp on projectilesPerVolcano in eruptWave; with the volcano cap of 10, one wave
     * makes at most 480 landings.
     */
    private static final int MAX_PROJECTILES_PER_VOLCANO = 48;

    @Override
    public String id() {
        return "volcanic_field_eruption";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Volcanic Field Eruption";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("rumbleParticle", "minecraft:lava", "Volcano Rumble Particle"),
                ParamDef.particleParam("lavaParticle", "minecraft:flame", "Lava Projectile Particle"),
                ParamDef.particleParam("ashParticle", "minecraft:campfire_cosy_smoke", "Ash Cloud Particle"),

                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("volcanoCount", 5, "Volcano Count"),
                ParamDef.floatParam("fieldRadius", 8.0f, "Field Ring Radius"),
                ParamDef.intParam("buildupDelayTicks", 6, "Volcano Buildup Delay"),

                ParamDef.intParam("projectilesPerVolcano", 10, "Projectiles Per Volcano (360°)"),
                ParamDef.floatParam("projectileRange", 5.0f, "Projectile Spray Range"),
                ParamDef.floatParam("projectileArcHeight", 3.0f, "Projectile Arc Height"),
                ParamDef.floatParam("projectileDamage", 4.0f, "Per-Projectile Damage"),

                ParamDef.intParam("eruptionWaves", 3, "Eruption Wave Count"),
                ParamDef.intParam("waveDelayTicks", 12, "Delay Between Waves"),

                ParamDef.floatParam("finaleRadius", 4.0f, "Per-Volcano Finale Radius"),
                ParamDef.floatParam("finaleDamage", 14.0f, "Per-Volcano Finale Damage"),

                ParamDef.floatParam("collisionRadius", 1.3f, "Projectile Collision Thickness")
        ));
        // Shared spell-only settings are appended after the template's own entries, so the
        // template's parameters come first in the list.
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override handles the cast, no ring, telegraph or scheduled wave is
        // produced.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        Vec3 center = caster.m_20182_();
        // Particles are resolved once here and passed down the whole chain; any that resolves to
        // null is skipped in every stage, but damage is still applied.
        ParticleOptions rumble = SpellMakerUtil.resolveParticle(values.getResourceLocation("rumbleParticle", "minecraft:lava"));
        ParticleOptions lava = SpellMakerUtil.resolveParticle(values.getResourceLocation("lavaParticle", "minecraft:flame"));
        ParticleOptions ash = SpellMakerUtil.resolveParticle(values.getResourceLocation("ashParticle", "minecraft:campfire_cosy_smoke"));

        // --- Stage 1: Field Setup — place volcanoes in a ring around the caster ---
        int volcanoCount = Math.max(1, Math.min(10, values.getInt("volcanoCount", 5)));
        // volcanoCount is clamped to 1..10 above, but fieldRadius is not clamped, so 0 stacks
        // every volcano on the center and a negative value mirrors the ring.
        double fieldRadius = values.getFloat("fieldRadius", 8.0f);
        List<Vec3> volcanoes = new ArrayList<>();
        for (int i = 0; i < volcanoCount; i++) {
            // Even spacing: with 5 volcanoes the angle steps by 72°, so at radius 8 the first
            // volcano sits at (8, 0, 0) from the center and the next at about (2.47, 0, 7.61).
            double angle = (Math.PI * 2 * i) / volcanoCount;
            // The vertical offset is 0, so every volcano stays at the center's height; this list
            // is built once and reused by all waves and the finale.
            volcanoes.add(center.m_82520_(Math.cos(angle) * fieldRadius, 0, Math.sin(angle) * fieldRadius));
        }

        // Build-up rumble at each volcano (telegraph).
        for (Vec3 volcano : volcanoes) {
            if (rumble != null) {
                level.m_8767_(rumble, volcano.f_82479_, volcano.f_82480_ + 0.3, volcano.f_82481_, 20, 0.4, 0.2, 0.4, 0.02);
            }
            if (ash != null) {
                level.m_8767_(ash, volcano.f_82479_, volcano.f_82480_ + 0.5, volcano.f_82481_, 10, 0.3, 0.2, 0.3, 0.01);
            }
        }

        // --- Stage 2: Volcano Buildup → first eruption wave ---
        DelayedTaskScheduler.schedule(() -> eruptWave(level, caster, values, volcanoes, lava, ash, 0),
                Math.max(1, values.getInt("buildupDelayTicks", 6)));
    }

    /**
     * One eruption wave: every volcano erupts omni-directionally. Projectiles fly outward,
     * arc up, and land — each landing is its own impact.
     */
    private void eruptWave(ServerLevel level, LivingEntity caster, ParamValues values,
                           List<Vec3> volcanoes, ParticleOptions lava, ParticleOptions ash, int wave) {
        // If the caster check fails, the wave returns before dealing damage or scheduling
        // anything, which ends the whole chain including the finale.
        if (!caster.m_6084_()) {
            return;
        }
        // Clamped to 3..48: a setting of 1 still gives 3 projectiles, and 100 gives 48.
        int perVolcano = Math.min(MAX_PROJECTILES_PER_VOLCANO, Math.max(3, values.getInt("projectilesPerVolcano", 10)));
        // With a base range of 5, wave 0 reaches 5, wave 1 reaches 6.25 and wave 2 reaches 7.5.
        double range = values.getFloat("projectileRange", 5.0f) * (1.0 + wave * 0.25); // waves get progressively farther
        double arcHeight = values.getFloat("projectileArcHeight", 3.0f);
        float damage = values.getFloat("projectileDamage", 4.0f);
        String school = values.getString("school", "irons_spellbooks:fire");
        float collisionRadius = values.getFloat("collisionRadius", 1.3f);

        for (Vec3 volcano : volcanoes) {
            if (ash != null) {
                level.m_8767_(ash, volcano.f_82479_, volcano.f_82480_ + 0.5, volcano.f_82481_, 15, 0.3, 0.3, 0.3, 0.02);
            }
            // Omni-directional eruption — full 360°, each projectile lands as its own arc.
            for (int i = 0; i < perVolcano; i++) {
                // Each wave rotates the whole spray by 0.3 rad (about 17°), so with 10 projectiles
                // spaced 36° apart, wave 1 fires nearly halfway between wave 0's lines.
                double angle = (Math.PI * 2 * i) / perVolcano + wave * 0.3;
                // Distance varies per projectile: a draw of 0.5 at range 5 gives 5 × 0.95 = 4.75.
                double dist = range * (0.8 + level.f_46441_.m_188500_() * 0.3);
                Vec3 landing = volcano.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
                // The control point sits halfway out horizontally and arcHeight above the volcano,
                // so the path rises and then comes back down to the volcano's height at the
                // landing point.
                Vec3 apex = volcano.m_82520_(Math.cos(angle) * dist * 0.5, arcHeight, Math.sin(angle) * dist * 0.5);

                if (lava != null) {
                    // drawPath receives the curve as a function of t, built from this projectile's
                    // own volcano, apex and landing captured in the lambda.
                    BranchingParticleUtil.drawPath(level, lava, t -> quadratic(volcano, apex, landing, t), 14);
                    level.m_8767_(lava, landing.f_82479_, landing.f_82480_, landing.f_82481_, 10, 0.2, 0.1, 0.2, 0.02);
                }
                // Each landing makes its own damageArea call, and it runs even when the lava
                // particle is null and no path is drawn.
                BranchingParticleUtil.damageArea(level, caster, landing, collisionRadius, damage, school);
            }
        }

        // At least one wave always runs; with the default of 3, waves 0, 1 and 2 erupt, and wave 2
        // schedules the finale. Both branches floor the delay at 1 tick.
        int waves = Math.max(1, values.getInt("eruptionWaves", 3));
        if (wave >= waves - 1) {
            // Last wave done: schedule the finale.
            DelayedTaskScheduler.schedule(() -> finale(level, caster, values, volcanoes, lava, ash),
                    Math.max(1, values.getInt("waveDelayTicks", 12)));
        } else {
            // Next eruption wave.
            DelayedTaskScheduler.schedule(() -> eruptWave(level, caster, values, volcanoes, lava, ash, wave + 1),
                    Math.max(1, values.getInt("waveDelayTicks", 12)));
        }
    }

    /** Finale: each volcano erupts in a large burst with heavy radius damage. */
    private void finale(ServerLevel level, LivingEntity caster, ParamValues values,
                        List<Vec3> volcanoes, ParticleOptions lava, ParticleOptions ash) {
        // This is the same caster check the waves use; when it fails, no finale damage is dealt.
        if (!caster.m_6084_()) {
            return;
        }
        for (Vec3 volcano : volcanoes) {
            if (lava != null) {
                level.m_8767_(lava, volcano.f_82479_, volcano.f_82480_ + 1.0, volcano.f_82481_, 120, 1.5, 2.0, 1.5, 0.1);
            }
            if (ash != null) {
                level.m_8767_(ash, volcano.f_82479_, volcano.f_82480_ + 1.5, volcano.f_82481_, 60, 1.2, 1.5, 1.2, 0.06);
            }
            // Finale damage is centred on each volcano itself rather than on landing points, and
            // its radius and damage are read fresh from the values.
            BranchingParticleUtil.damageArea(level, caster, volcano,
                    values.getFloat("finaleRadius", 4.0f),
                    values.getFloat("finaleDamage", 14.0f),
                    values.getString("school", "irons_spellbooks:fire"));
        }
    }

    /** Point on the quadratic Bezier curve start → apex → end at parameter t. */
    private static Vec3 quadratic(Vec3 start, Vec3 apex, Vec3 end, double t) {
        // De Casteljau form: start→apex and apex→end are each blended by t, then those two results
        // are blended by t again; t = 0 gives start and t = 1 gives end.
        Vec3 ab = start.m_165921_(apex, t);
        Vec3 bc = apex.m_165921_(end, t);
        return ab.m_165921_(bc, t);
    }
}
