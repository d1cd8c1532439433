/*
 * Runs a three-stage effect at a targeted point, each later stage delayed through
 * DelayedTaskScheduler. cast picks the centre up to 20 blocks away, shows a nebula cloud and
 * schedules condense. condense scatters random star points and damages around each one, then
 * passes those same points to implode. implode damages every point again and then hits the centre
 * with a wide final blast. Each stage checks the caster with m_6084_ and stops the chain when that
 * fails.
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

/** Nebula -> stars -> implosion -> central shockwave. */
public class NebulaGenesisSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "nebula_genesis"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Nebula Genesis"; }

    @Override public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("nebulaParticle", "minecraft:dragon_breath", "Nebula Particle"),
                ParamDef.particleParam("starParticle", "minecraft:end_rod", "Star Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("nebulaRadius", 9f, "Nebula Radius"),
                ParamDef.intParam("starCount", 9, "Stellar Knots"),
                ParamDef.intParam("condenseDelayTicks", 25, "Condense Delay"),
                ParamDef.intParam("implodeDelayTicks", 25, "Implosion Delay"),
                ParamDef.floatParam("starDamage", 5f, "Star Damage"),
                ParamDef.floatParam("implosionDamage", 12f, "Implosion Damage"),
                ParamDef.floatParam("genesisDamage", 24f, "Genesis Shockwave"),
                ParamDef.floatParam("starCollisionRadius", 1.5f, "Star Collision Thickness"),
                ParamDef.floatParam("implosionCollisionRadius", 2.2f, "Implosion Collision Thickness")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // The centre is fixed here, and every later stage uses this same point.
        Vec3 c = SpellMakerUtil.getTargetedPoint(level, caster, 20.0f);
        ParticleOptions nebula = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("nebulaParticle", "minecraft:dragon_breath"));
        ParticleOptions star = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("starParticle", "minecraft:end_rod"));

        if (nebula != null) {
            // Particle burst centred 2 blocks above the centre, with a horizontal spread of 0.6 ×
            // nebulaRadius. This stage deals no damage.
            level.m_8767_(nebula, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 300, v.getFloat("nebulaRadius", 9f) * 0.6, 2.0, v.getFloat("nebulaRadius",9f)*0.6, 0.03);
        }
        // The delay is clamped to at least 1 tick so condense always runs on a later tick.
        DelayedTaskScheduler.schedule(() -> condense(level, caster, v, c, nebula, star), Math.max(1, v.getInt("condenseDelayTicks", 25)));
    }

    private void condense(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 c,
                          ParticleOptions nebula,
                          ParticleOptions star) {
        if (!caster.m_6084_()) return;
        List<Vec3> knots = new ArrayList<>();
        // The number of star points is clamped to the range 1 to 32.
        int count = Math.max(1, Math.min(32, v.getInt("starCount", 9)));
        double r = v.getFloat("nebulaRadius", 9f);

        for (int i=0;i<count;i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // Taking the square root of the random value spreads points evenly over the disc's
            // area rather than bunching them at the centre. With radius 9, a random value of 0.25
            // places a point 4.5 blocks out.
            double d = Math.sqrt(level.f_46441_.m_188500_()) * r;
            // Each star point sits 1 to 4 blocks above the centre.
            Vec3 p = c.m_82520_(Math.cos(angle) * d, 1 + level.f_46441_.m_188500_() * 3, Math.sin(angle) * d);
            knots.add(p);
            if (star != null) {
                level.m_8767_(star, p.f_82479_, p.f_82480_, p.f_82481_, 40, 0.25, 0.25, 0.25, 0.02);
            }
            // Star areas can overlap, so an entity near several points can be damaged more than
            // once.
            BranchingParticleUtil.damageArea(level, caster, p, v.getFloat("starCollisionRadius", 1.5f), v.getFloat("starDamage", 5f), v.getString("school", "irons_spellbooks:evocation"));
        }
        // Passes the same star points on, so the implosion strikes exactly where the stars
        // appeared.
        DelayedTaskScheduler.schedule(() -> implode(level, caster, v, c, knots, star), Math.max(1, v.getInt("implodeDelayTicks", 25)));
    }

    private void implode(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 c,
                         List<Vec3> knots, ParticleOptions star) {
        if (!caster.m_6084_()) return;
        for (Vec3 p : knots) {
            if (star != null) level.m_8767_(star, p.f_82479_, p.f_82480_, p.f_82481_, 55, 0.4, 0.4, 0.4, 0.04);
            // Each star point is hit again with its own radius and damage, separate from the star
            // stage.
            BranchingParticleUtil.damageArea(level, caster, p, v.getFloat("implosionCollisionRadius", 2.2f), v.getFloat("implosionDamage", 12f), v.getString("school", "irons_spellbooks:evocation"));
        }
        if (star != null) {
            level.m_8767_(star, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 250, 5, 1, 5, 0.1);
        }
        // The final blast always uses a radius of 8 around the centre. No parameter changes it.
        BranchingParticleUtil.damageArea(level, caster, c, 8.0, v.getFloat("genesisDamage", 24f), v.getString("school", "irons_spellbooks:evocation"));
    }
}
