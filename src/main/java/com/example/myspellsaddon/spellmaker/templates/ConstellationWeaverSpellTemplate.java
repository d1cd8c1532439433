/*
 * Scatters a closed ring of star points around the targeted spot, then draws and fires one edge
 * per delayed step, from each star to the next. Each edge damages at most one living entity near
 * it. weave calls itself again through DelayedTaskScheduler, carrying the edge index, so edges
 * fire fireDelayTicks apart. After the last edge, which closes back to the first star, a burst at
 * every star and area damage around the first star end the chain. The chain stops early if the
 * caster is no longer alive.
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

/**
 * "Constellation Weaver" — picks random star-points in a ring around the targeted
 * point, then draws particle lines between them in sequence. Each line damages the
 * first entity found near it; once every line is drawn, the constellation shatters
 * and damages the area around the first star.
 */
public class ConstellationWeaverSpellTemplate implements SpellMakerTemplate {
	@Override
	public String id() {
		return "constellation_weaver";
	}

	@Override
	public TemplateCategory category() {
		return TemplateCategory.ADVANCED;
	}

	@Override
	public String displayName() {
		return "Constellation Weaver";
	}

	@Override
	public List<ParamDef> params() {
		List<ParamDef> list = new ArrayList<>(List.of(
				ParamDef.particleParam("starParticle", "minecraft:end_rod", "Star Particle"),
				ParamDef.particleParam("lineParticle", "minecraft:electric_spark", "Constellation Line"),
				ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
				ParamDef.intParam("starCount", 8, "Star Count"),
				ParamDef.floatParam("radius", 8f, "Constellation Radius"),
				ParamDef.floatParam("lineDamage", 7f, "Line Damage"),
				ParamDef.floatParam("shatterDamage", 20f, "Shatter Damage"),
				ParamDef.intParam("fireDelayTicks", 10, "Line Fire Delay")
		));
		list.addAll(SpellMakerUtil.spellOnlyParams());
		return list;
	}

	@Override
	public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
		// A true result from the bound-spell override ends the cast here, before any targeting or
		// particles.
		if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

		Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, 18f);
		var star = SpellMakerUtil.resolveParticle(v.getResourceLocation("starParticle", "minecraft:end_rod"));
		var line = SpellMakerUtil.resolveParticle(v.getResourceLocation("lineParticle", "minecraft:electric_spark"));
		// The count is clamped to 3..16, so 20 becomes 16 and 1 becomes 3; this keeps stars.get(0)
		// present for the shatter step.
		int count = Math.max(3, Math.min(16, v.getInt("starCount", 8)));
		double radius = v.getFloat("radius", 8f);

		List<Vec3> stars = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Each star takes an even slice of the circle plus a random offset of up to 0.35 rad.
			// With 8 stars the slices are about 0.785 rad apart, so the jitter moves stars but
			// keeps their order around the ring.
			double angle = (Math.PI * 2 * i) / count + level.f_46441_.m_188500_() * 0.35;
			// Distance from center ranges from 65% to 100% of the radius; a radius of 8 gives 5.2
			// to 8 blocks.
			double dist = radius * (0.65 + level.f_46441_.m_188500_() * 0.35);
			// Stars are lifted 1 to 4 blocks above the center.
			Vec3 p = center.m_82520_(Math.cos(angle) * dist, 1.0 + level.f_46441_.m_188500_() * 3.0, Math.sin(angle) * dist);
			stars.add(p);
			if (star != null) level.m_8767_(star, p.f_82479_, p.f_82480_, p.f_82481_, 45, 0.2, 0.2, 0.2, 0.02);
		}
		weave(level, caster, v, stars, line, 0);
	}

	/**
	 * Edge is the index of the star a line starts from. Edges 0..size-1 draw lines, with the last
	 * one wrapping to star 0 through the modulo, and edge == size runs the shatter.
	 */
	private void weave(ServerLevel level, LivingEntity caster, ParamValues v, List<Vec3> stars, ParticleOptions line, int edge) {
		if (!caster.m_6084_()) return;
		if (edge < stars.size()) {
			Vec3 a = stars.get(edge);
			Vec3 b = stars.get((edge + 1) % stars.size());
			if (line != null) {
				BranchingParticleUtil.drawPath(level, line, t -> a.m_165921_(b, t), 20);
			}
			// The search box spans both endpoints padded by 1.5 on each axis, so on a diagonal
			// edge it also covers space far from the drawn line; only the first entity in the
			// returned list is damaged.
			LivingEntity target = level.m_6443_(
					LivingEntity.class,
					new AABB(Math.min(a.f_82479_, b.f_82479_) - 1.5, Math.min(a.f_82480_, b.f_82480_) - 1.5, Math.min(a.f_82481_, b.f_82481_) - 1.5,
							Math.max(a.f_82479_, b.f_82479_) + 1.5, Math.max(a.f_82480_, b.f_82480_) + 1.5, Math.max(a.f_82481_, b.f_82481_) + 1.5),
					e -> e != caster && e.m_6084_()
			).stream().findFirst().orElse(null);
			if (target != null) {
				SpellMakerUtil.applyDamage(level, caster, caster, target, v.getFloat("lineDamage", 7f),
						v.getString("school", "irons_spellbooks:evocation"), false, 0, 0);
			}
			// The delay is at least 1 tick, and every step shares the same stars list and
			// parameters.
			DelayedTaskScheduler.schedule(() -> weave(level, caster, v, stars, line, edge + 1), Math.max(1, v.getInt("fireDelayTicks", 10)));
		} else {
			// The shatter reuses the radius parameter as its damage area size.
			Vec3 center = stars.get(0);
			if (line != null) for (Vec3 s : stars) level.m_8767_(line, s.f_82479_, s.f_82480_, s.f_82481_, 35, 0.4, 0.4, 0.4, 0.03);
			BranchingParticleUtil.damageArea(level, caster, center, v.getFloat("radius", 8f),
					v.getFloat("shatterDamage", 20f), v.getString("school", "irons_spellbooks:evocation"));
		}
	}
}
