/*
 * Builds a branching pattern outward from a targeted point over several generations, then
 * collapses it back to that point. fracture handles one generation: it damages and marks every
 * current point, fans each point out into child points at a shrinking distance, and schedules
 * itself with the children. On the last generation, it schedules the collapse instead. The
 * collapse draws paths from the final children back to the origin and deals area damage there. The
 * point count grows as branches to the power of the generation index.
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

public class FractalMirrorCollapseSpellTemplate implements SpellMakerTemplate {
    /**
     * Caps the generation count. With the branch cap of 6, the final child list can reach 6^5 =
     * 7776 points.
     */
    private static final int MAX_GENERATIONS = 5;

    @Override public String id() { return "fractal_mirror_collapse"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Fractal Mirror Collapse"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
            ParamDef.particleParam("shardParticle", "minecraft:end_rod", "Mirror Shard Particle"),
            ParamDef.particleParam("voidParticle", "minecraft:reverse_portal", "Collapse Particle"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.intParam("generations", 3, "Fractal Generations"),
            ParamDef.intParam("branchesPerGen", 3, "Branches Per Generation"),
            ParamDef.floatParam("branchSpread", 4.5f, "Branch Spread Distance"),
            ParamDef.floatParam("shardDamage", 4.0f, "Shard Impact Damage"),
            ParamDef.intParam("genDelayTicks", 5, "Generation Delay"),
            ParamDef.floatParam("collapseDamage", 24.0f, "Final Collapse Damage"),
            ParamDef.floatParam("collisionRadius", 1.5f, "Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // The centre is fixed once, up to 18 blocks away, and is the origin for every generation
        // and for the collapse.
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18.0f);
        ParticleOptions shard = SpellMakerUtil.resolveParticle(values.getResourceLocation("shardParticle", "minecraft:end_rod"));
        ParticleOptions voidP = SpellMakerUtil.resolveParticle(values.getResourceLocation("voidParticle", "minecraft:reverse_portal"));
        // Generation 0 holds just the centre point.
        List<Vec3> gen = new ArrayList<>();
        gen.add(c);
        fracture(level, caster, values, c, gen, shard, voidP, 0);
    }

    private void fracture(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, List<Vec3> currentGen, ParticleOptions shard, ParticleOptions voidP, int genIndex) {
        if (!caster.m_6084_()) return;
        // Generations are clamped to 1..5 and branches to 1..6 on every call, so each generation
        // reads the same settings.
        int maxGen = Math.min(MAX_GENERATIONS, Math.max(1, values.getInt("generations", 3)));
        int branches = Math.max(1, Math.min(6, values.getInt("branchesPerGen", 3)));
        // Spread shrinks by 0.6 per generation: with the default 4.5 it is 4.5, then 2.7, then
        // 1.62.
        double spread = values.getFloat("branchSpread", 4.5f) * Math.pow(0.60D, genIndex);
        List<Vec3> nextGen = new ArrayList<>();

        for (Vec3 point : currentGen) {
            if (shard != null) level.m_8767_(shard, point.f_82479_, point.f_82480_ + 1.0, point.f_82481_, 25, 0.3, 0.3, 0.3, 0.02);
            BranchingParticleUtil.damageArea(level, caster, point, values.getFloat("collisionRadius", 1.5f), values.getFloat("shardDamage", 4.0f), values.getString("school", "irons_spellbooks:evocation"));
            for (int b = 0; b < branches; b++) {
                // The 0.6-radian offset per generation rotates each generation's fan relative to
                // the previous one, so children do not stack along the same directions.
                double a = Math.PI * 2.0 * b / branches + genIndex * 0.6;
                Vec3 child = point.m_82520_(Math.cos(a) * spread, 0, Math.sin(a) * spread);
                nextGen.add(child);
                if (shard != null) BranchingParticleUtil.drawPath(level, shard, t -> point.m_165921_(child, t), 10);
            }
        }

        // On the last generation, the children computed above are never damaged as shard points;
        // they only start the collapse paths. For example, with 3 generations and 3 branches,
        // damage lands on 1, then 3, then 9 points, and the 27 final children only draw paths.
        if (genIndex >= maxGen - 1) {
            DelayedTaskScheduler.schedule(() -> {
                if (voidP != null) level.m_8767_(voidP, origin.f_82479_, origin.f_82480_ + 1.0, origin.f_82481_, 150, 3.0, 2.0, 3.0, 0.1);
                for (Vec3 point : nextGen) {
                    if (voidP != null) BranchingParticleUtil.drawPath(level, voidP, t -> point.m_165921_(origin, t), 14);
                }
                // The collapse radius is fixed at 5 rather than taken from a parameter.
                BranchingParticleUtil.damageArea(level, caster, origin, 5.0, values.getFloat("collapseDamage", 24.0f), values.getString("school", "irons_spellbooks:evocation"));
            }, Math.max(1, values.getInt("genDelayTicks", 5)));
            return;
        }

        // Each generation runs at least one tick after the previous one, and the caster alive
        // check at the top can end the pattern early.
        DelayedTaskScheduler.schedule(() -> fracture(level, caster, values, origin, nextGen, shard, voidP, genIndex + 1), Math.max(1, values.getInt("genDelayTicks", 5)));
    }
}
