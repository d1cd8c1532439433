/*
 * Casts a series of growing damaging rings around a targeted point, followed by a larger final
 * burst. cast finds the point within 16, resolves both particles once and starts pulse at stage 0.
 * Each pulse draws a ring, damages everything inside its radius and schedules the next stage after
 * pulseDelayTicks. The last stage instead schedules the hatch burst after the same delay.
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

public class WyrmlingHatchRageSpellTemplate implements SpellMakerTemplate {
    @Override public String id(){return "wyrmling_hatch_rage";} @Override public TemplateCategory category(){return TemplateCategory.UNIQUE;} @Override public String displayName(){return "Wyrmling Hatch Rage";}
    @Override public List<ParamDef> params(){var p=new ArrayList<>(List.of(ParamDef.particleParam("crackParticle","minecraft:crit","Shell Crack Particle"),ParamDef.particleParam("hatchParticle","minecraft:flame","Hatch Burst Particle"),ParamDef.schoolParam("school","irons_spellbooks:fire","School"),ParamDef.intParam("crackPulses",3,"Crack Pulses"),ParamDef.floatParam("pulseRadius",3,"Pulse Radius"),ParamDef.floatParam("pulseRadiusGrowth",1.5f,"Pulse Radius Growth"),ParamDef.floatParam("pulseDamage",5,"Pulse Damage"),ParamDef.intParam("pulseDelayTicks",8,"Pulse Delay"),ParamDef.floatParam("hatchRadius",7,"Hatch Burst Radius"),ParamDef.floatParam("hatchDamage",26,"Hatch Burst Damage")));p.addAll(SpellMakerUtil.spellOnlyParams());return p;}
    /**
     * Both particles are resolved once and captured by every later stage. Either may be null,
     * which only suppresses that effect's visuals.
     */
    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues v){if(SpellMakerUtil.tryBoundSpellOverride(level,caster,v))return;Vec3 c=SpellMakerUtil.getTargetedPoint(level,caster,16); var crack=SpellMakerUtil.resolveParticle(v.getResourceLocation("crackParticle","minecraft:crit")); var hatch=SpellMakerUtil.resolveParticle(v.getResourceLocation("hatchParticle","minecraft:flame")); pulse(level,caster,v,c,crack,hatch,0);}    
    /**
     * The radius grows with stage: the defaults give 3 + stage * 1.5, that is 3, 4.5 and 6 for
     * stages 0 to 2. crackPulses is clamped to at least 1, so stage 0 alone may be the last pulse.
     * The ring is 24 points spaced 2π/24 apart, half a unit above c. The chain stops at any pulse
     * where the caster check fails, but the scheduled hatch task does not repeat that check. Both
     * delays are clamped to at least 1 tick.
     */
    private void pulse(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 c, ParticleOptions crack, ParticleOptions hatch, int stage){if(!caster.m_6084_()) return; int pulses=Math.max(1,v.getInt("crackPulses",3));double r=v.getFloat("pulseRadius",3)+stage*v.getFloat("pulseRadiusGrowth",1.5f); if(crack!=null){for(int i=0;i<24;i++){double a=i*Math.PI*2/24;double x=Math.cos(a)*r,z=Math.sin(a)*r;level.m_8767_(crack,c.f_82479_+x,c.f_82480_+.5,c.f_82481_+z,3,.1,.3,.1,.02);}} BranchingParticleUtil.damageArea(level,caster,c,r,v.getFloat("pulseDamage",5),v.getString("school","irons_spellbooks:fire")); if(stage>=pulses-1){DelayedTaskScheduler.schedule(()->{ if(hatch!=null)level.m_8767_(hatch,c.f_82479_,c.f_82480_+1,c.f_82481_,260,3.5,2.5,3.5,0.15); BranchingParticleUtil.damageArea(level,caster,c,v.getFloat("hatchRadius",7),v.getFloat("hatchDamage",26),v.getString("school","irons_spellbooks:fire"));},Math.max(1,v.getInt("pulseDelayTicks",8))); return;} DelayedTaskScheduler.schedule(()->pulse(level,caster,v,c,crack,hatch,stage+1),Math.max(1,v.getInt("pulseDelayTicks",8)));
    }
}
