/*
 * Casts a jellyfish-shaped damage burst. Unless a bound spell override takes the cast, it sets a
 * bell point offset (0, 3, 0) from the vector the caster's m_20182_ returns. From that bell it
 * sweeps out a fan of wavy tentacles that spread and sink, each one a chain of 40 damaging line
 * segments drawn through ParticleGeometryUtil. A final volumetric hit at the bell covers the core.
 * cast() reads back the parameters declared in params() by the same keys and defaults.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.ParticleGeometryUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DimensionalJellyfishSpellTemplate implements SpellMakerTemplate {
    /**
     * Upper clamp on the tentacle count, which caps each cast at 48 × 40 = 1920 damageLine calls.
     */
    private static final int MAX_TENTACLES = 48;

    @Override public String id() { return "dimensional_jellyfish"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Dimensional Jellyfish"; }

    @Override
    public List<ParamDef> params() {
        // Copied into an ArrayList because List.of is immutable and the shared spell-only
        // parameters are appended after the template-specific ones.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:glow", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 5f, "Radius"),
                ParamDef.intParam("tentacles", 12, "Tentacles"),
                ParamDef.floatParam("wave", 2f, "Tentacle Wave"),
                ParamDef.floatParam("damage", 6f, "Damage"),
                ParamDef.floatParam("collisionRadius", 1.5f, "Bell Core Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override reports that it handled the cast, no geometry or damage below runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = caster.m_20182_().m_82520_(0, 3, 0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:glow"));
        String school = values.getString("school", "irons_spellbooks:evocation");
        double radius = values.getFloat("radius", 5f);
        // Clamped to 1..48, so 0 or a negative value gives one tentacle and 100 gives 48.
        int tentacles = Math.min(MAX_TENTACLES, Math.max(1, values.getInt("tentacles", 12)));
        double wave = values.getFloat("wave", 2f);
        float damage = values.getFloat("damage", 6f);

        for (int t = 0; t < tentacles; t++) {
            // Spreads the tentacles evenly around the bell; with 12 tentacles, t = 3 starts at
            // π/2.
            double phase = Math.PI * 2 * t / tentacles;
            Vec3 previous = center;
            for (int i = 1; i <= 40; i++) {
                // Progress runs from 1/40 to 1, so the first point already sits away from the
                // bell.
                double progress = i / 40.0;
                // The heading wiggles by up to ±wave radians around the tentacle's phase as it
                // extends.
                double angle = phase + Math.sin(progress * 10.0) * wave;
                double r = radius * progress;
                // Sinks up to 4 blocks with a ±1 ripple offset by phase; at progress 1 with phase
                // 0, y = -4 + sin(12) ≈ -4.54.
                double y = -progress * 4.0 + Math.sin(progress * 12.0 + phase);
                Vec3 point = center.m_82520_(Math.cos(angle) * r, y, Math.sin(angle) * r);
                // Because previous starts at the bell, each tentacle's first segment is joined to
                // the center.
                ParticleGeometryUtil.damageLine(level, caster, previous, point, damage, school, particle);
                previous = point;
            }
        }
        // The main bell is a volumetric collision target, not merely a visual center point.
        ParticleGeometryUtil.damagePoint(level, caster, center, values.getFloat("collisionRadius", 1.5f), damage, school);
    }
}
