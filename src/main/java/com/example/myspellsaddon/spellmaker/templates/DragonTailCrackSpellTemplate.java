/*
 * Animates a whip from 1.2 blocks above the caster's m_20182_ vector over successive ticks. Each
 * tick, the tail tip swings around the starting yaw on a sine whose amplitude decays
 * exponentially. Over the same ticks, the tail stretches from 60% to full length. The tip damages
 * anything in a box around it, and after the last tick a crack lands straight ahead at full length
 * and deals area damage. whip reschedules itself one tick later, carrying origin and baseYaw fixed
 * from the cast, and it stops if the caster's m_6084_ check fails.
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

public class DragonTailCrackSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "dragon_tail_crack"; }
    @Override public TemplateCategory category() { return TemplateCategory.UNIQUE; }
    @Override public String displayName() { return "Dragon Tail Crack"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("tailParticle", "minecraft:crit", "Tail Particle"),
                ParamDef.particleParam("crackParticle", "minecraft:sweep_attack", "Crack Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("tailLength", 8f, "Tail Length"),
                ParamDef.floatParam("startAmplitudeDegrees", 70f, "Starting Whip Amplitude"),
                ParamDef.floatParam("decayRate", 0.35f, "Amplitude Decay Rate"),
                ParamDef.intParam("periodTicks", 3, "Oscillation Period Ticks"),
                ParamDef.intParam("totalTicks", 24, "Total Whip Ticks"),
                ParamDef.floatParam("tipDamage", 4f, "Per-Tick Tail Damage"),
                ParamDef.floatParam("crackDamage", 18f, "Final Crack Damage"),
                ParamDef.floatParam("crackRadius", 2.5f, "Final Crack Radius"),
                ParamDef.floatParam("collisionRadius", 1.3f, "Tail Tip Collision Thickness")
        ));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = caster.m_20154_();
        // Only the horizontal angle is kept, so the tail sweeps a flat plane at origin height
        // whatever the vertical look.
        double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);
        ParticleOptions tail = SpellMakerUtil.resolveParticle(values.getResourceLocation("tailParticle", "minecraft:crit"));
        ParticleOptions crack = SpellMakerUtil.resolveParticle(values.getResourceLocation("crackParticle", "minecraft:sweep_attack"));
        whip(level, caster, values, origin, baseYaw, tail, crack, 0);
    }

    private void whip(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, double baseYaw, ParticleOptions tail, ParticleOptions crack, int tick) {
        if (!caster.m_6084_()) return;
        // All parameters are read again on every tick from the same ParamValues.
        int totalTicks = Math.max(1, values.getInt("totalTicks", 24));
        int period = Math.max(1, values.getInt("periodTicks", 3));
        double startAmp = Math.toRadians(values.getFloat("startAmplitudeDegrees", 70f));
        double decay = values.getFloat("decayRate", 0.35f);
        double length = values.getFloat("tailLength", 8f);
        float collisionRadius = values.getFloat("collisionRadius", 1.3f);
        // With 70°, decay 0.35 and tick 2, the amplitude is 70 × e^-0.7 ≈ 34.8°.
        double amplitude = startAmp * Math.exp(-decay * tick);
        // With period 3, tick 0 has no swing and ticks 1 and 2 swing about ±0.87 of the amplitude;
        // with period 1 the sine is zero up to rounding on every tick.
        double swing = amplitude * Math.sin(Math.PI * 2 * tick / period);
        double yaw = baseYaw + swing;
        // Grows from 0.6 at tick 0 to 1.0 when tick equals totalTicks; with 24 ticks, tick 12
        // gives 0.8.
        double extension = 0.6 + 0.4 * ((double) tick / totalTicks);
        Vec3 tip = origin.m_82520_(Math.cos(yaw) * length * extension, 0, Math.sin(yaw) * length * extension);
        if (tail != null) BranchingParticleUtil.drawPath(level, tail, t -> origin.m_165921_(tip, t), 14);
        // The box height is a fixed ±1.5 blocks, separate from the horizontal collisionRadius.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                new AABB(
                        tip.f_82479_ - collisionRadius, tip.f_82480_ - 1.5, tip.f_82481_ - collisionRadius,
                        tip.f_82479_ + collisionRadius, tip.f_82480_ + 1.5, tip.f_82481_ + collisionRadius),
                e -> e != caster && e.m_6084_());
        // A target is damaged on every tick it is inside the box, so one caught on several ticks
        // is hit each time.
        for (LivingEntity target : hit) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("tipDamage", 4f), values.getString("school", "irons_spellbooks:nature"), false, 0, 0);
        }
        // tick runs from 0 to totalTicks inclusive, so 24 gives 25 whip calls, and tip damage also
        // lands on the final call before the crack.
        if (tick >= totalTicks) {
            // The crack sits at full length along the starting yaw, not where the swung tip ended.
            Vec3 finalTip = origin.m_82520_(Math.cos(baseYaw) * length, 0, Math.sin(baseYaw) * length);
            if (crack != null) level.m_8767_(crack, finalTip.f_82479_, finalTip.f_82480_, finalTip.f_82481_, 40, 0.5, 0.3, 0.5, 0.05);
            BranchingParticleUtil.damageArea(level, caster, finalTip, values.getFloat("crackRadius", 2.5f), values.getFloat("crackDamage", 18f), values.getString("school", "irons_spellbooks:nature"));
            return;
        }
        // A fixed one-tick delay between whip frames.
        DelayedTaskScheduler.schedule(() -> whip(level, caster, values, origin, baseYaw, tail, crack, tick + 1), 1);
    }
}
