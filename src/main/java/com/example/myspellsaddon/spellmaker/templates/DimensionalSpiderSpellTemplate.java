/*
 * Casts a web of damaging nodes and links around the caster. Nodes sit on a ring at half of what
 * m_20206_ returns above the caster's m_20182_ vector, with radius and height bent by fixed sine
 * patterns, so equal parameters always give the same shape. Each node gets a collision hit as it
 * is placed. A second pass then joins every node to the ones 2, 3 and 5 places ahead with damaging
 * lines. That pass needs every point stored first, because its links reach forward to later
 * indices.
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

public class DimensionalSpiderSpellTemplate implements SpellMakerTemplate {
    private static final int MAX_NODES = 48;

    @Override public String id() { return "dimensional_spider"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Dimensional Spider"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 6f, "Radius"),
                ParamDef.intParam("nodes", 12, "Nodes"),
                ParamDef.floatParam("height", 4f, "Vertical Distortion"),
                ParamDef.floatParam("damage", 6f, "Damage"),
                ParamDef.floatParam("collisionRadius", 0.7f, "Node Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:end_rod"));
        String school = values.getString("school", "irons_spellbooks:evocation");
        double radius = values.getFloat("radius", 6f);
        // Clamped to 3..48. With 3 nodes, offset 3 wraps back to the node itself and offset 5
        // lands on i + 2.
        int nodes = Math.min(MAX_NODES, Math.max(3, values.getInt("nodes", 12)));
        double height = values.getFloat("height", 4f);
        float damage = values.getFloat("damage", 6f);

        List<Vec3> points = new ArrayList<>();
        for (int i = 0; i < nodes; i++) {
            double a = Math.PI * 2 * i / nodes;
            // The factor stays within 0.3..1.0 of radius because sin lies in [-1, 1]; node 0 uses
            // 0.65.
            double r = radius * (0.65 + 0.35 * Math.sin(i * 3.7));
            // Vertical distortion is up to ±height, and node 0 sits level with the center since
            // sin(0) = 0.
            Vec3 point = center.m_82520_(Math.cos(a) * r, Math.sin(i * 2.31) * height, Math.sin(a) * r);
            points.add(point);
            // collisionRadius is read again for each node rather than once before the loop.
            ParticleGeometryUtil.damagePoint(level, caster, point, values.getFloat("collisionRadius", 0.7f), damage, school);
        }
        for (int i = 0; i < nodes; i++) {
            Vec3 a = points.get(i);
            for (int offset : new int[]{2,3,5}) {
                // The modulo wraps the links; with 12 nodes, node 10 links to nodes 0, 1 and 3.
                Vec3 b = points.get((i + offset) % nodes);
                ParticleGeometryUtil.damageLine(level, caster, a, b, damage, school, particle);
            }
        }
    }
}
