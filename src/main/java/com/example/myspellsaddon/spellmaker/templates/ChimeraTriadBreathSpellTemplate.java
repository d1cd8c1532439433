package com.example.myspellsaddon.spellmaker.templates;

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
 * A fan of fire-, poison-, and lightning-aspected jets that all share one origin point.
 *
 * <p>The cone is constructed as a row of equal-angle rays; each ray is assigned
 * to an element in {fire, poison, lightning} by index-mod-3, which produces a
 * smooth element gradient across the cone (roughly one-third of rays per
 * element at typical jet counts). Each ray does a separate line-sweep for
 * targets and damages them with its own element.
 *
 * <p>Capped at 64 jets per cast.
 */
public class ChimeraTriadBreathSpellTemplate implements SpellMakerTemplate {

    // Upper bound on the number of jets per cast.
    private static final int MAX_JET_COUNT = 64;

    @Override public String id() { return "chimera_triad_breath"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Chimera Triad Breath"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("fireParticle", "minecraft:flame", "Fire Jet Particle"),
                ParamDef.particleParam("poisonParticle", "minecraft:witch", "Poison Jet Particle"),
                ParamDef.particleParam("lightningParticle", "minecraft:electric_spark", "Lightning Jet Particle"),
                ParamDef.schoolParam("fireSchool", "irons_spellbooks:fire", "Fire School"),
                ParamDef.schoolParam("poisonSchool", "irons_spellbooks:nature", "Poison School"),
                ParamDef.schoolParam("lightningSchool", "irons_spellbooks:lightning", "Lightning School"),
                ParamDef.intParam("jetCount", 9, "Total Jets in the Fan"),
                ParamDef.floatParam("coneAngleDegrees", 90f, "Spread Cone Angle"),
                ParamDef.floatParam("jetRange", 8.0f, "Jet Range"),
                ParamDef.floatParam("fireDamage", 6.0f, "Fire Jet Damage"),
                ParamDef.floatParam("poisonDamage", 4.0f, "Poison Jet Damage"),
                ParamDef.floatParam("lightningDamage", 5.0f, "Lightning Jet Damage"),
                ParamDef.floatParam("collisionRadius", 1.2f, "Jet Collision Thickness"),
                ParamDef.boolParam("poisonAppliesDot", true, "Poison Jets Apply Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "Poison DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "Poison DoT Tick Interval (ticks)")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        ParticleOptions fireP = SpellMakerUtil.resolveParticle(v.getResourceLocation("fireParticle", "minecraft:flame"));
        ParticleOptions poisonP = SpellMakerUtil.resolveParticle(v.getResourceLocation("poisonParticle", "minecraft:witch"));
        ParticleOptions lightningP = SpellMakerUtil.resolveParticle(v.getResourceLocation("lightningParticle", "minecraft:electric_spark"));

        String fireSchool = v.getString("fireSchool", "irons_spellbooks:fire");
        String poisonSchool = v.getString("poisonSchool", "irons_spellbooks:nature");
        String lightningSchool = v.getString("lightningSchool", "irons_spellbooks:lightning");

        boolean poisonDot = v.getBoolean("poisonAppliesDot", true);
        // These DoT values are passed on unvalidated and only take effect on poison jets with
        // poisonDot enabled.
        int dotDurationTicks = v.getInt("dotDurationTicks", 60);
        int dotTickInterval = v.getInt("dotTickInterval", 10);

        Vec3 origin = caster.m_146892_();
        Vec3 look = caster.m_20154_();

        // Compute cone horizontal axis: look direction's horizontal bearing in
        // radians. The cone sweeps from -coneAngle/2 to +coneAngle/2 around it.
        double baseAngle = Math.atan2(look.f_82481_, look.f_82479_);  // radians
        // Clamped to 1..64, so a jetCount of 0 becomes 1 and 100 becomes 64.
        int count = Math.min(MAX_JET_COUNT, Math.max(1, v.getInt("jetCount", 9)));
        // This is the full spread, not a half-angle. It is not clamped, so values past 360 make
        // rays overlap.
        double coneRad = Math.toRadians(v.getFloat("coneAngleDegrees", 90f));
        double range = v.getFloat("jetRange", 8.0f);
        float collisionRadius = v.getFloat("collisionRadius", 1.2f);

        for (int i = 0; i < count; i++) {
            // Even angular distribution across [-cone/2, +cone/2].
            // When count==1 it lands on the look bearing exactly.
            double t = (count == 1) ? 0.5 : (double) i / (count - 1);
            // With 9 jets over 90 degrees, t steps by 0.125 and rays fall every 11.25 degrees from
            // -45 to +45 around the bearing.
            double angle = baseAngle - coneRad / 2.0 + coneRad * t;
            // The middle component is zero, so every jet lies level with the origin regardless of
            // the look vector's middle component.
            Vec3 jetDir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            Vec3 jetEnd = origin.m_82549_(jetDir.m_82490_(range));

            // Element gradient by index-mod-3. Each element gets a roughly
            // equal count once there are at least 3 jets.
            int elementIndex = i % 3;
            ParticleOptions particle;
            String school;
            float damage;
            // Only poison jets can apply DoT, and fire and lightning always leave this false.
            boolean applyDot = false;
            // Fire takes index 0, so it gets any extra jets when count is not a multiple of 3. One
            // jet is fire only, and two jets give fire and poison with no lightning.
            switch (elementIndex) {
                case 0 -> { particle = fireP; school = fireSchool; damage = v.getFloat("fireDamage", 6.0f); }
                case 1 -> {
                    particle = poisonP; school = poisonSchool;
                    damage = v.getFloat("poisonDamage", 4.0f);
                    applyDot = poisonDot;
                }
                default -> { particle = lightningP; school = lightningSchool; damage = v.getFloat("lightningDamage", 5.0f); }
            }

            if (particle != null) {
                SpellMakerUtil.spawnParticleLine(level, particle, origin, jetEnd, 8);
            }
            // Sweeps are independent, so an entity inside several jets, such as near the origin
            // where they overlap, takes damage once per jet.
            List<LivingEntity> struck = SpellMakerUtil.gatherAlongLine(
                    level, origin, jetEnd, caster, collisionRadius);
            for (LivingEntity target : struck) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school,
                        applyDot, dotDurationTicks, dotTickInterval);
            }
        }
    }
}
