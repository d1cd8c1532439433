/*
 * Fires three parallel horizontal torrents from 1.2 blocks above the caster's position. The
 * torrents narrow toward one point ahead and damage entities along each line immediately. After a
 * delay, an area hit goes off at that point. cast works out all of the geometry from the look
 * direction at cast time, and the convergence is scheduled through DelayedTaskScheduler. The
 * delayed task does nothing if the caster is no longer alive by then.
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

public class PoseidonTridentJudgmentSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "poseidon_trident_judgment";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Poseidon's Trident Judgment";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> result = new ArrayList<>(List.of(
                ParamDef.particleParam("prongParticle", "minecraft:electric_spark", "Prong Torrent Particle"),
                ParamDef.particleParam("convergeParticle", "minecraft:splash", "Convergence Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("prongSpacing", 3.0f, "Prong Spacing"),
                ParamDef.floatParam("prongRange", 14.0f, "Prong Range"),
                ParamDef.floatParam("prongDamage", 7.0f, "Per-Prong Damage"),
                ParamDef.intParam("convergeDelayTicks", 5, "Convergence Delay"),
                ParamDef.floatParam("convergeRadius", 4.5f, "Convergence Radius"),
                ParamDef.floatParam("convergeDamage", 25.0f, "Convergence Damage")
        ));
        result.addAll(SpellMakerUtil.spellOnlyParams());
        return result;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        ParticleOptions prong = SpellMakerUtil.resolveParticle(values.getResourceLocation("prongParticle", "minecraft:electric_spark"));
        ParticleOptions converge = SpellMakerUtil.resolveParticle(values.getResourceLocation("convergeParticle", "minecraft:splash"));
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        // The look vector is flattened to x/z and normalised so that looking up or down does not
        // shorten the range; side is that direction turned 90° in the horizontal plane.
        Vec3 flatDir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        Vec3 side = new Vec3(-flatDir.f_82481_, 0, flatDir.f_82479_);
        double spacing = values.getFloat("prongSpacing", 3.0f);
        double range = values.getFloat("prongRange", 14.0f);
        // The convergence point sits prongRange blocks ahead along the flat direction, at origin
        // height.
        Vec3 convergePoint = origin.m_82520_(flatDir.f_82479_ * range, 0, flatDir.f_82481_ * range);

        // Indices -1, 0 and 1 give offsets of −spacing, 0 and +spacing, so with the default of 3.0
        // the outer prongs start 3 blocks to either side.
        for (int prongIndex = -1; prongIndex <= 1; prongIndex++) {
            double offset = prongIndex * spacing;
            Vec3 start = origin.m_82520_(side.f_82479_ * offset, 0, side.f_82481_ * offset);
            // Ends keep 15% of the start offset, so the default outer prongs finish 0.45 blocks
            // off the centre line and the fan closes without the three lines meeting exactly.
            Vec3 end = convergePoint.m_82520_(side.f_82479_ * offset * 0.15, 0, side.f_82481_ * offset * 0.15);
            if (prong != null) {
                BranchingParticleUtil.drawPath(level, prong, pct -> start.m_165921_(end, pct), 28);
            }

            // Each segment is searched with a thickness of 1.2, so an entity near several prongs
            // takes prongDamage once per prong.
            List<LivingEntity> hit = SpellMakerUtil.gatherAlongLine(level, start, end, caster, 1.2f);
            for (LivingEntity target : hit) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("prongDamage", 7.0f), values.getString("school", "irons_spellbooks:ice"), false, 0, 0);
            }
        }

        // The delay is clamped to at least 1 tick, and the convergence point captured at cast time
        // is used even if the caster has moved since.
        DelayedTaskScheduler.schedule(() -> {
            if (!caster.m_6084_()) return;
            if (converge != null) {
                // 160 particles, raised 0.5 above the convergence point.
                level.m_8767_(converge, convergePoint.f_82479_, convergePoint.f_82480_ + 0.5, convergePoint.f_82481_, 160, 2.5, 1.5, 2.5, 0.1);
            }
            BranchingParticleUtil.damageArea(level, caster, convergePoint, values.getFloat("convergeRadius", 4.5f), values.getFloat("convergeDamage", 25.0f), values.getString("school", "irons_spellbooks:ice"));
        }, Math.max(1, values.getInt("convergeDelayTicks", 5)));
    }

}
