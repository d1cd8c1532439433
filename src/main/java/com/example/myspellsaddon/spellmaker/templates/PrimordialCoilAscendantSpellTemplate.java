/*
 * Casts a rising double helix of particles at the point the caster targets, damages living
 * entities in its column once per turn, then drops a collapse that damages the area around the
 * centre. cast resolves the target point and the three particles once and starts coil at turn 0.
 * coil draws one turn, bites, and reschedules itself through DelayedTaskScheduler with turn + 1.
 * On the last turn it schedules the collapse instead. All turns share the same center, particles
 * and ParamValues captured by the lambdas, while the numeric parameters are reread from values on
 * every turn.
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
 * Primordial Coil Ascendant (Unique)
 * <p>A helical coil of two opposed particle strands spirals upward around the caster's
 * targeted point, one turn at a time via {@link DelayedTaskScheduler}. Each turn bites every
 * living entity inside the coil's column. After the last turn, a star-matter collapse falls
 * from the apex back to the ground and damages the surrounding area.</p>
 */
public class PrimordialCoilAscendantSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "primordial_coil_ascendant"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Primordial Coil Ascendant"; }

    @Override
    public List<ParamDef> params() {
        // Each key and default here is read back with the same key and the same fallback in cast
        // and coil, so renaming a key or changing a default needs the matching change there.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("coilParticleA", "minecraft:soul_fire_flame", "Coil Strand A"),
                ParamDef.particleParam("coilParticleB", "minecraft:end_rod", "Coil Strand B"),
                ParamDef.particleParam("collapseParticle", "minecraft:reverse_portal", "Star-Matter Collapse"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.intParam("coilTurns", 10, "Coil Turns"),
                ParamDef.floatParam("coilRadius", 3.5f, "Coil Radius"),
                ParamDef.floatParam("coilHeight", 12.0f, "Coil Total Height"),
                ParamDef.floatParam("biteDamage", 3.5f, "Coil Bite Damage"),
                ParamDef.intParam("turnDelayTicks", 2, "Turn Delay"),
                ParamDef.floatParam("collapseRadius", 6.0f, "Collapse Radius"),
                ParamDef.floatParam("collapseDamage", 32.0f, "Collapse Damage")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When tryBoundSpellOverride returns true the cast ends here and no coil is started.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The coil is centred on the returned point, and turn 0 is drawn at that point's height,
        // not above it.
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18);
        ParticleOptions strandA = SpellMakerUtil.resolveParticle(values.getResourceLocation("coilParticleA", "minecraft:soul_fire_flame"));
        ParticleOptions strandB = SpellMakerUtil.resolveParticle(values.getResourceLocation("coilParticleB", "minecraft:end_rod"));
        ParticleOptions collapse = SpellMakerUtil.resolveParticle(values.getResourceLocation("collapseParticle", "minecraft:reverse_portal"));

        // Turn 0 runs at once, without a delay; each later turn waits turnDelayTicks.
        coil(level, caster, values, center, strandA, strandB, collapse, 0);
    }

    private void coil(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center,
                      ParticleOptions strandA, ParticleOptions strandB, ParticleOptions collapse, int turn) {
        // Checked at the start of every turn, so a false caster.m_6084_() ends the chain, and the
        // collapse is then never scheduled.
        if (!caster.m_6084_()) return;
        // Clamped to at least 1, which also keeps progress from dividing by zero; with coilTurns 0
        // or negative, turn 0 is the last, giving one bite followed by the collapse.
        int turns = Math.max(1, values.getInt("coilTurns", 10));
        double radius = values.getFloat("coilRadius", 3.5f);
        double totalHeight = values.getFloat("coilHeight", 12.0f);

        // Height grows linearly with turn and never reaches totalHeight: with 10 turns and height
        // 12, turn 9 sits at 9/10 × 12 = 10.8, while the collapse apex uses the full 12.
        double progress = (double) turn / turns;
        double y = progress * totalHeight;
        // Each turn advances the angle by 0.9π, so turn 0 is at angle 0 and turn 2 at 1.8π; strand
        // B adds π, which puts it on the opposite side of the circle at the same height.
        double angle = turn * Math.PI * 0.9;
        Vec3 strandAPos = center.m_82520_(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
        Vec3 strandBPos = center.m_82520_(Math.cos(angle + Math.PI) * radius, y, Math.sin(angle + Math.PI) * radius);

        if (strandA != null) level.m_8767_(strandA, strandAPos.f_82479_, strandAPos.f_82480_, strandAPos.f_82481_, 14, 0.2, 0.15, 0.2, 0.015);
        if (strandB != null) level.m_8767_(strandB, strandBPos.f_82479_, strandBPos.f_82480_, strandBPos.f_82481_, 14, 0.2, 0.15, 0.2, 0.015);

        // The damage box extends 2 beyond radius on each horizontal side (half-width 5.5 with the
        // default 3.5) and runs from the centre's height up to totalHeight, so it covers the whole
        // coil on every turn, not just the current strand positions.
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class,
                new AABB(center.f_82479_ - radius - 2.0, center.f_82480_, center.f_82481_ - radius - 2.0,
                        center.f_82479_ + radius + 2.0, center.f_82480_ + totalHeight, center.f_82481_ + radius + 2.0),
                entity -> entity != caster && entity.m_6084_());
        // Every entity in the box is bitten on every turn, so with defaults a target that stays
        // inside for all 10 turns takes 10 bites of 3.5.
        for (LivingEntity target : nearby) {
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("biteDamage", 3.5f),
                    values.getString("school", "irons_spellbooks:eldritch"), false, 0, 0);
        }

        // turn counts from 0, so turns - 1 is the final turn; this branch replaces the next-turn
        // schedule, and no further coil call follows.
        if (turn >= turns - 1) {
            // The collapse waits four times the turn delay: 2 × 4 = 8 with defaults, so turn 9
            // runs 18 after the cast and the collapse runs at 26.
            DelayedTaskScheduler.schedule(() -> {
                Vec3 apex = center.m_82520_(0.0, totalHeight, 0.0);
                // A null collapse particle skips only the visuals; damageArea below still runs.
                if (collapse != null) {
                    level.m_8767_(collapse, apex.f_82479_, apex.f_82480_, apex.f_82481_, 120, 1.5, 1.5, 1.5, 0.1);
                    // drawPath receives a function of f built from apex and center, plus a count
                    // of 40, to place the collapse particle between the two points.
                    BranchingParticleUtil.drawPath(level, collapse,
                            f -> apex.m_165921_(center, f), 40);
                    level.m_8767_(collapse, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, 220, 3.5, 2.0, 3.5, 0.15);
                }
                // Area damage is centred on center at ground level, not on the apex, with its
                // radius and damage read from collapseRadius and collapseDamage.
                BranchingParticleUtil.damageArea(level, caster, center,
                        values.getFloat("collapseRadius", 6.0f),
                        values.getFloat("collapseDamage", 32.0f),
                        values.getString("school", "irons_spellbooks:eldritch"));
            }, Math.max(1, values.getInt("turnDelayTicks", 2)) * 4);
            return;
        }

        // The lambda passes turn + 1 with the same resolved particles, so the particles are
        // resolved only once per cast.
        DelayedTaskScheduler.schedule(
                () -> coil(level, caster, values, center, strandA, strandB, collapse, turn + 1),
                Math.max(1, values.getInt("turnDelayTicks", 2)));
    }
}
