/*
 * Builds a three-star arc above a point chosen by SpellMakerUtil.getTargetedPoint and draws beams
 * between neighbouring stars. It then deals one area hit at the centre and starts a chain of
 * hunter shots. fireHunter fires once per call from the first star at an entity found in a fixed
 * box around the centre. It reschedules itself after arrowDelayTicks until arrowCount shots have
 * been counted. The stars list and the centre are fixed at cast time and reused by every shot.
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

/** Three stars form a constellation, then sequentially fire hunter arrows at foes. */
public class OrionCelestialHuntSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "orion_celestial_hunt"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Orion's Celestial Hunt"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("starParticle", "minecraft:end_rod", "Star Particle"),
                ParamDef.particleParam("beamParticle", "minecraft:electric_spark", "Constellation Beam"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("constellationRadius", 6.0f, "Constellation Radius"),
                ParamDef.floatParam("starHeight", 2.0f, "Star Height"),
                ParamDef.floatParam("starDamage", 4.0f, "Star Pulse Damage"),
                ParamDef.floatParam("arrowDamage", 15.0f, "Hunter Arrow Damage"),
                ParamDef.intParam("arrowCount", 3, "Hunter Arrows"),
                ParamDef.intParam("arrowDelayTicks", 8, "Arrow Delay")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 18);
        ParticleOptions star = SpellMakerUtil.resolveParticle(values.getResourceLocation("starParticle", "minecraft:end_rod"));
        ParticleOptions beam = SpellMakerUtil.resolveParticle(values.getResourceLocation("beamParticle", "minecraft:electric_spark"));
        List<Vec3> stars = new ArrayList<>();
        double r = values.getFloat("constellationRadius", 6f);
        for (int i = 0; i < 3; i++) {
            // Stars sit at -π/2 plus steps of 0.45π, that is -90°, -9° and 72°, so they form an
            // open 162° arc rather than a closed triangle. With radius 6, the first star is offset
            // (0, starHeight, -6) from the centre.
            double a = -Math.PI / 2 + i * Math.PI * 0.45;
            stars.add(c.m_82520_(Math.cos(a) * r, values.getFloat("starHeight", 2f), Math.sin(a) * r));
        }
        if (star != null) for (Vec3 s : stars) level.m_8767_(star, s.f_82479_, s.f_82480_, s.f_82481_, 30, 0.25, 0.25, 0.25, 0.03);
        // Only consecutive pairs are joined, giving two beams for three stars.
        for (int i = 0; i < stars.size() - 1; i++) {
            Vec3 a = stars.get(i);
            Vec3 b = stars.get(i + 1);
            if (beam != null) BranchingParticleUtil.drawPath(level, beam, t -> a.m_165921_(b, t), 18);
        }
        // The centre pulse uses 0.55 of the constellation radius, which is 3.3 for the default 6.
        BranchingParticleUtil.damageArea(level, caster, c, r * 0.55f, values.getFloat("starDamage", 4f), values.getString("school", "irons_spellbooks:evocation"));
        fireHunter(level, caster, values, c, stars, beam, 0);
    }

    private void fireHunter(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, List<Vec3> stars, ParticleOptions beam, int shot) {
        // arrowCount is read again on each call, and a value of 0 or less means no hunter fires.
        // With the default 3, shots 0, 1 and 2 fire, and the call for shot 3 only returns.
        if (!caster.m_6084_() || shot >= values.getInt("arrowCount", 3)) return;
        Vec3 origin = stars.get(0).m_82520_(0, 1.0, 0);
        // The search box spans ±10 horizontally and ±6 vertically around the centre, whatever
        // constellationRadius is. It takes the first listed entity other than the caster, with no
        // distance sorting here.
        LivingEntity target = level.m_6443_(LivingEntity.class, new AABB(center.f_82479_ - 10, center.f_82480_ - 6, center.f_82481_ - 10, center.f_82479_ + 10, center.f_82480_ + 6, center.f_82481_ + 10), e -> e != caster && e.m_6084_()).stream().findFirst().orElse(null);
        if (target != null) {
            Vec3 end = target.m_146892_();
            if (beam != null) BranchingParticleUtil.drawPath(level, beam, t -> origin.m_165921_(end, t), 20);
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("arrowDamage", 15f), values.getString("school", "irons_spellbooks:evocation"), false, 0, 0);
        }
        // A shot that finds no target still counts toward arrowCount. With a delay of 8, the three
        // default shots come at ticks 0, 8 and 16 after the cast.
        DelayedTaskScheduler.schedule(() -> fireHunter(level, caster, values, center, stars, beam, shot + 1), Math.max(1, values.getInt("arrowDelayTicks", 8)));
    }
}
