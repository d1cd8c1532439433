/*
 * Casts a target-required spell that fires a projectile on a ballistic arc. cast() first offers
 * the cast to the entity-or-spell override. Otherwise it ray-casts along the caster's facing up to
 * maxRange and solves a launch velocity whose arc peaks at arcHeight, or just above the target,
 * and comes down on the aim point. It then spawns a configured CraftedArcDiveProjectile with that
 * velocity. The split into vertical and horizontal motion assumes a constant downward acceleration
 * of GRAVITY per tick.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedArcDiveProjectile;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Launches a {@link CraftedArcDiveProjectile} along a parabolic arc toward the crosshair
 * target (or max range if nothing is hit), peaking at least {@code arcHeight} above the start.
 */
public class ArcDiveSpellTemplate implements SpellMakerTemplate {

    /**
     * This is the per-tick downward acceleration the launch math assumes; the solved velocity
     * lands on target only if the projectile falls at this same rate.
     */
    private static final double GRAVITY = 0.03;

    @Override public String id() { return "arc_dive"; }
    @Override public TemplateCategory category() { return TemplateCategory.TARGET_REQUIRED; }
    @Override public String displayName() { return "Arc Dive"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:snowball", "Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("damage", 15f, "Damage"),
                ParamDef.floatParam("radius", 3f, "Radius"),
                ParamDef.floatParam("maxRange", 15f, "Max Range"),
                ParamDef.floatParam("arcHeight", 4f, "Arc Peak Height"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.entityAndSpellParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        float damage = v.getFloat("damage", 15f);
        float radius = v.getFloat("radius", 3f);
        String school = v.getString("school", "irons_spellbooks:fire");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:crit"));
        // Damage, radius, school and particle are resolved before the override so that it receives
        // them; if the override handles the cast, no projectile is fired.
        if (SpellMakerUtil.tryEntityOrSpellOverride(level, caster, v, damage, radius, school, particle)) return;

        float maxRange = v.getFloat("maxRange", 15f);
        float arcHeight = v.getFloat("arcHeight", 4f);

        Vec3 from = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        // The ray ends maxRange blocks along the facing direction from the caster's start point.
        Vec3 to = from.m_82549_(look.m_82490_(maxRange));

        // The ray-cast tests block collision shapes only and ignores fluids, so the aim point is
        // either a block hit or the ray's end.
        HitResult hit = level.m_45547_(new ClipContext(
                from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster));

        Vec3 targetPos = (hit.m_6662_() != HitResult.Type.MISS)
                ? hit.m_82450_() : to;

        // The launch point sits half a block ahead along the look direction, so dx, dy and dz are
        // measured from there rather than from the ray origin.
        Vec3 start = caster.m_146892_().m_82549_(look.m_82490_(0.5));
        double dx = targetPos.f_82479_ - start.f_82479_;
        double dz = targetPos.f_82481_ - start.f_82481_;
        double dy = targetPos.f_82480_ - start.f_82480_;

        // The peak must be at least half a block above the target so that a fall leg exists; for
        // example, dy 6 with arcHeight 4 gives a peak of 6.5.
        double peakHeight = Math.max(arcHeight, dy + 0.5);
        // This uses v² = 2gh. With the default peak of 4, vy0 = sqrt(0.24) ≈ 0.49 per tick and tUp
        // ≈ 16.3 ticks.
        double vy0 = Math.sqrt(2 * GRAVITY * peakHeight);
        double tUp = vy0 / GRAVITY;
        double fallDist = peakHeight - dy;
        // This is the fall time from the peak down to target height. For dy 0 and a peak of 4,
        // fallDist is 4 and tDown ≈ 16.3, for a total of about 32.7 ticks.
        double tDown = fallDist > 0 ? Math.sqrt(2 * fallDist / GRAVITY) : 0;
        // The one-tick floor stops the horizontal division from producing huge speeds when the
        // flight time is tiny.
        double totalTicks = Math.max(tUp + tDown, 1.0);
        // Horizontal speed stays constant and covers dx and dz exactly over the flight time; for
        // example, dx 15 over 32.7 ticks gives vx ≈ 0.46.
        double vx = dx / totalTicks;
        double vz = dz / totalTicks;

        CraftedArcDiveProjectile projectile = new CraftedArcDiveProjectile(level, caster);
        projectile.configure(v);
        projectile.setModelId(v.getString("mainVisualModel", ""));
        projectile.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        projectile.m_20334_(vx, vy0, vz);
        // Position and velocity are both set before the projectile is added, so its first tick
        // starts from the solved state.
        level.m_7967_(projectile);
    }
}
