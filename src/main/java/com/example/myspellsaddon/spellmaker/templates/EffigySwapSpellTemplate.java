/*
 * Finds the nearest living entity within range of the caster and swaps the two entities'
 * positions. Each entity keeps its own facing. The target can then take damage and a configurable
 * status effect. cast reads every parameter first. It stops early if a bound-spell override
 * handles the cast or if no target is found, and only then moves anyone. spawnSwapParticles marks
 * both starting spots before the move.
 */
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class EffigySwapSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "effigy_swap"; }
    @Override public TemplateCategory category() { return TemplateCategory.TARGET_REQUIRED; }
    @Override public String displayName() { return "Effigy Swap"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.particleParam("particle", "minecraft:portal", "Swap Particle"),
            ParamDef.floatParam("maxRange", 10.0f, "Max Target Range"),
            ParamDef.floatParam("swapDamage", 0.0f, "Damage Dealt to Target on Swap"),
            ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
            ParamDef.boolParam("disorientTarget", true, "Apply Disorient Effect to Swapped Target"),
            ParamDef.mobEffectParam("disorientEffect", "minecraft:nausea", "Disorient Effect"),
            ParamDef.intParam("disorientTicks", 60, "Disorient Duration (ticks)"),
            ParamDef.intParam("disorientAmplifier", 0, "Disorient Amplifier"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        // The shared spell-only parameters are appended after this template's eleven, so those
        // eleven stay at the front in the order written.
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override reports that it handled the cast, nothing below runs: no target
        // search, no movement, no damage.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float maxRange = values.getFloat("maxRange", 10.0f);
        float swapDamage = values.getFloat("swapDamage", 0.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        boolean disorientTarget = values.getBoolean("disorientTarget", true);
        // Negative ticks or amplifier are clamped to 0, and a duration of 0 then skips the effect
        // entirely in the check near the end.
        int disorientTicks = Math.max(0, values.getInt("disorientTicks", 60));
        int disorientAmplifier = Math.max(0, values.getInt("disorientAmplifier", 0));
        // A null result here only disables the disorient effect; the swap and damage still happen.
        MobEffect disorientEffect =
            SpellMakerUtil.resolveMobEffect(values.getResourceLocation("disorientEffect", "minecraft:nausea"));
        ParticleOptions particle =
            SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:portal")
            );

        // The search is centred on the caster's current position and limited to maxRange. With no
        // one found, the spell ends with no particles and no movement.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), maxRange, caster);
        if (target == null) {
            return;
        }

        // Both positions and both rotations are captured before either teleport. Otherwise, once
        // the caster is moved, its position would already equal the target's, and the target would
        // be sent back to its own spot.
        Vec3 casterPos = caster.m_20182_();
        Vec3 targetPos = target.m_20182_();
        float casterYRot = caster.m_146908_();
        float casterXRot = caster.m_146909_();
        float targetYRot = target.m_146908_();
        float targetXRot = target.m_146909_();

        // Particles mark both original spots, each raised by half the entity's height so they
        // centre on the body.
        spawnSwapParticles(level, particle, casterPos, caster.m_20206_());
        spawnSwapParticles(level, particle, targetPos, target.m_20206_());

        caster.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        // Rotations are reapplied after each teleport, so each entity keeps the facing it had
        // before the swap rather than taking the other's.
        caster.m_146922_(casterYRot);
        caster.m_146926_(casterXRot);
        target.m_6021_(casterPos.f_82479_, casterPos.f_82480_, casterPos.f_82481_);
        target.m_146922_(targetYRot);
        target.m_146926_(targetXRot);

        // Movement state is reset on both entities so that neither carries its pre-swap motion
        // into the new spot.
        caster.m_20256_(Vec3.f_82478_);
        target.m_20256_(Vec3.f_82478_);
        caster.f_19789_ = 0.0f;
        target.f_19789_ = 0.0f;

        // A swapDamage of zero or below skips damage. The caster is passed as both the attacker
        // and the direct source.
        if (swapDamage > 0.0f) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, swapDamage, school, values);
        }

        // All three conditions must hold. The effect is built as non-ambient with visible
        // particles.
        if (disorientTarget && disorientTicks > 0 && disorientEffect != null) {
            target.m_7292_(new MobEffectInstance(disorientEffect, disorientTicks, disorientAmplifier, false, true));
        }
    }

    /**
     * Does nothing when the particle id did not resolve. Otherwise it sends 24 particles with
     * spread 0.30/0.40/0.30 and speed 0.03. For example, an entity of height 1.8 gets its burst
     * 0.9 above its feet.
     */
    private void spawnSwapParticles(ServerLevel level, ParticleOptions particle, Vec3 pos, double height) {
        if (particle == null) return;
        level.m_8767_(
            particle,
            pos.f_82479_,
            pos.f_82480_ + height * 0.5,
            pos.f_82481_,
            24,
            0.30,
            0.40,
            0.30,
            0.03
        );
    }
}
