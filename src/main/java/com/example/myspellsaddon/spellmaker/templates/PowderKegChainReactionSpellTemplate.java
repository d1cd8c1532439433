/*
 * Sets off a line of blasts stepping forward from the caster's position along the horizontal look
 * direction, one keg per scheduled step, with each keg bigger and stronger than the one before.
 * After the last keg and one more fuse delay, a larger finale area hit lands on that last keg.
 * cast captures the origin, direction and particles and calls ignite at index 0. ignite blasts one
 * keg and schedules itself with index + 1 until the last keg, then schedules the finale instead. A
 * step that runs while the caster is not alive ends the chain.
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

public class PowderKegChainReactionSpellTemplate implements SpellMakerTemplate {
    @Override
    public String id() {
        return "powder_keg_chain_reaction";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Powder Keg Chain Reaction";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> result = new ArrayList<>(List.of(
                ParamDef.particleParam("fuseParticle", "minecraft:smoke", "Fuse Particle"),
                ParamDef.particleParam("blastParticle", "minecraft:flame", "Blast Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.intParam("kegCount", 6, "Keg Count"),
                ParamDef.floatParam("kegSpacing", 2.8f, "Distance Between Kegs"),
                ParamDef.floatParam("kegDamage", 5.0f, "Per-Keg Damage"),
                ParamDef.floatParam("kegRadius", 1.8f, "Per-Keg Blast Radius"),
                ParamDef.intParam("fuseDelayTicks", 4, "Fuse Delay Per Keg"),
                ParamDef.floatParam("finaleRadius", 5.5f, "Finale Blast Radius"),
                ParamDef.floatParam("finaleDamage", 26.0f, "Finale Blast Damage")
        ));
        result.addAll(SpellMakerUtil.spellOnlyParams());
        return result;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 origin = caster.m_20182_();
        Vec3 look = caster.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        ParticleOptions fuse = SpellMakerUtil.resolveParticle(values.getResourceLocation("fuseParticle", "minecraft:smoke"));
        ParticleOptions blast = SpellMakerUtil.resolveParticle(values.getResourceLocation("blastParticle", "minecraft:flame"));

        ignite(level, caster, values, origin, dir, fuse, blast, 0);
    }

    private void ignite(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 origin, Vec3 dir, ParticleOptions fuse, ParticleOptions blast, int index) {
        if (!caster.m_6084_()) return;
        int count = Math.max(1, values.getInt("kegCount", 6));
        double spacing = values.getFloat("kegSpacing", 2.8f);
        // Keg index sits (index + 1) × spacing ahead, so the first keg is one spacing away rather
        // than on the caster; with the defaults, keg 5 lands 16.8 blocks out.
        Vec3 kegPos = origin.m_82520_(dir.f_82479_ * spacing * (index + 1), 0, dir.f_82481_ * spacing * (index + 1));
        // Later kegs in the chain blow up bigger and harder
        double growth = 1.0 + (double) index / count * 1.2;

        if (fuse != null) {
            level.m_8767_(fuse, kegPos.f_82479_, kegPos.f_82480_, kegPos.f_82481_, 10, 0.2, 0.2, 0.2, 0.01);
        }
        if (blast != null) {
            // The cast to int truncates, so the default kegs emit from 18 flame particles on the
            // first keg up to 36 on the last.
            level.m_8767_(blast, kegPos.f_82479_, kegPos.f_82480_ + 0.3, kegPos.f_82481_, (int) (18.0 * growth), 0.3, 0.3, 0.3, 0.03);
        }
        // growth runs from 1.0 at index 0 to 1 + (count − 1)/count × 1.2, which is 2.0 for the
        // default 6 kegs. Both radius and damage scale by it, so the last default keg hits for 10
        // over a radius of 3.6.
        BranchingParticleUtil.damageArea(level, caster, kegPos, values.getFloat("kegRadius", 1.8f) * (float) growth, values.getFloat("kegDamage", 5.0f) * (float) growth, values.getString("school", "irons_spellbooks:fire"));

        // count is re-read on every step and clamped to at least 1, so a one-keg cast goes
        // straight to the finale from index 0.
        if (index >= count - 1) {
            DelayedTaskScheduler.schedule(() -> {
                if (blast != null) {
                    // The finale reuses the last keg's position, with a wider 200-particle burst
                    // than any single keg.
                    level.m_8767_(blast, kegPos.f_82479_, kegPos.f_82480_ + 0.5, kegPos.f_82481_, 200, 3.0, 2.0, 3.0, 0.15);
                }
                BranchingParticleUtil.damageArea(level, caster, kegPos, values.getFloat("finaleRadius", 5.5f), values.getFloat("finaleDamage", 26.0f), values.getString("school", "irons_spellbooks:fire"));
            }, Math.max(1, values.getInt("fuseDelayTicks", 4)));
            return;
        }

        // Each step waits fuseDelayTicks, clamped to at least 1, so with the defaults the six kegs
        // go off 4 ticks apart and the finale lands 24 ticks after the first keg.
        DelayedTaskScheduler.schedule(() -> ignite(level, caster, values, origin, dir, fuse, blast, index + 1), Math.max(1, values.getInt("fuseDelayTicks", 4)));
    }

}
