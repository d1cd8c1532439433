/*
 * Marks up to 24 random points around a targeted spot, strikes them one at a time on a delay, then
 * links them into a closed ring of particles and deals a final area hit. cast picks the points and
 * draws the sky marks. strikeNext walks the list by index through scheduled calls, and finalWeb
 * runs once the index passes the end. The points list and strike particle are shared by every
 * step, and a failed caster check at any step ends the sequence.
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

public class ZeusThunderJudgmentSpellTemplate implements SpellMakerTemplate {
    @Override public String id(){return "zeus_thunder_judgment";} @Override public TemplateCategory category(){return TemplateCategory.ADVANCED;} @Override public String displayName(){return "Zeus' Thunder Judgment";}
    @Override public List<ParamDef> params(){var p=new ArrayList<>(List.of(ParamDef.particleParam("markParticle","minecraft:electric_spark","Mark Particle"),ParamDef.particleParam("strikeParticle","minecraft:flash","Strike Particle"),ParamDef.schoolParam("school","irons_spellbooks:lightning","School"),ParamDef.intParam("strikeCount",7,"Lightning Strikes"),ParamDef.floatParam("spreadRadius",8,"Strike Spread"),ParamDef.floatParam("markHeight",7,"Sky Mark Height"),ParamDef.floatParam("strikeDamage",12,"Strike Damage"),ParamDef.floatParam("strikeRadius",2.5f,"Strike Radius"),ParamDef.intParam("strikeDelayTicks",5,"Delay Between Strikes"),ParamDef.floatParam("finalDamage",8,"Final Web Damage")));p.addAll(SpellMakerUtil.spellOnlyParams());return p;}
    /**
     * strikeCount is clamped to the range 1 to 24, so 0 gives one strike and 50 gives 24. Taking
     * the square root of the draw pushes radii outward: a draw of 0.25 with spreadRadius 8 gives 4
     * rather than 2. Every mark is drawn markHeight above its point, all at cast time.
     */
    @Override public void cast(ServerLevel level, LivingEntity caster, ParamValues v){if(SpellMakerUtil.tryBoundSpellOverride(level,caster,v))return;Vec3 center=SpellMakerUtil.getTargetedPoint(level,caster,20); int count=Math.max(1,Math.min(24,v.getInt("strikeCount",7))); var mark=SpellMakerUtil.resolveParticle(v.getResourceLocation("markParticle","minecraft:electric_spark")); var strike=SpellMakerUtil.resolveParticle(v.getResourceLocation("strikeParticle","minecraft:flash")); List<Vec3> points=new ArrayList<>(); for(int i=0;i<count;i++){double a=level.f_46441_.m_188500_()*Math.PI*2;double r=Math.sqrt(level.f_46441_.m_188500_())*v.getFloat("spreadRadius",8);points.add(center.m_82520_(Math.cos(a)*r,0,Math.sin(a)*r));Vec3 m=points.get(i).m_82520_(0,v.getFloat("markHeight",7),0); if(mark!=null)level.m_8767_(mark,m.f_82479_,m.f_82480_,m.f_82481_,18,.4,.4,.4,.02);} strikeNext(level,caster,v,points,0,strike);}    
    /**
     * Each call handles one point and schedules the next index after strikeDelayTicks, clamped to
     * at least 1. With 7 points, finalWeb runs on the eighth call. The two strike emissions sit 2
     * and 7 units above the point.
     */
    private void strikeNext(ServerLevel level, LivingEntity caster, ParamValues v, List<Vec3> points, int index, ParticleOptions strike){if(!caster.m_6084_())return; if(index>=points.size()){finalWeb(level,caster,v,points,strike);return;} Vec3 p=points.get(index); float radius=v.getFloat("strikeRadius",2.5f); String school=v.getString("school","irons_spellbooks:lightning"); if(strike!=null){level.m_8767_(strike,p.f_82479_,p.f_82480_+2,p.f_82481_,1,0,0,0,0);level.m_8767_(strike,p.f_82479_,p.f_82480_+7,p.f_82481_,25,0.5,3,0.5,0.08);} BranchingParticleUtil.damageArea(level,caster,p,radius,v.getFloat("strikeDamage",12),school); DelayedTaskScheduler.schedule(()->strikeNext(level,caster,v,points,index+1,strike),Math.max(1,v.getInt("strikeDelayTicks",5)));}
    /**
     * Each point is joined to the next, with the index wrapped by modulo, so the last point links
     * back to the first and a single point links to itself. The final damage uses spreadRadius and
     * is centred on the first point. The caster position is used only for an empty list, which
     * cast never produces because it always adds at least one point.
     */
    private void finalWeb(ServerLevel level, LivingEntity caster, ParamValues v, List<Vec3> points, ParticleOptions particle){String school=v.getString("school","irons_spellbooks:lightning");float damage=v.getFloat("finalDamage",8); for(int i=0;i<points.size();i++){Vec3 a=points.get(i),b=points.get((i+1)%points.size());if(particle!=null)BranchingParticleUtil.drawPath(level,particle,t->a.m_165921_(b,t),14);} BranchingParticleUtil.damageArea(level,caster,points.isEmpty()?caster.m_20182_():points.get(0),v.getFloat("spreadRadius",8),damage,school);} }
