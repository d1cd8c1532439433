/*
 * Spins evenly spaced blade arms around a center for durationTicks ticks, with one tick step per
 * scheduled call. Each step recomputes arm endpoints from age and draws them, and every
 * damageIntervalTicks it tests entities against the arms. The lastHitTick map is created once per
 * cast and passed through every step; it holds the age at which each entity was last damaged. The
 * center either follows the caster at half its height or stays at the caster's cast position. The
 * chain ends when the caster is no longer alive or age reaches the duration.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * "Cross Blade" — several blade arms spin around a center point. The center can
 * optionally follow the caster's position (when followCaster is true) or be fixed
 * at the cast location (when false).
 *
 * Each blade arm is its own particle line via SpellMakerUtil.spawnParticleLine.
 * A collision check against each blade arm runs at a configurable interval;
 * a per-entity hit cooldown prevents multi-damage stacking on one target.
 */
public class CrossBladeSpellTemplate implements SpellMakerTemplate {
	@Override
	public String id() {
		return "cross_blade";
	}

	@Override
	public TemplateCategory category() {
		return TemplateCategory.UNIQUE;
	}

	@Override
	public String displayName() {
		return "Cross Blade";
	}

	@Override
	public List<ParamDef> params() {
		List<ParamDef> list = new ArrayList<>(List.of(
				ParamDef.particleParam("bladeParticle", "minecraft:sweep_attack", "Blade Particle"),
				ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
				ParamDef.floatParam("bladeRadius", 3f, "Blade Arm Length"),
				ParamDef.intParam("armCount", 4, "Number of Blade Arms"),
				ParamDef.floatParam("spinSpeed", 15f, "Spin Speed (deg/tick)"),
				ParamDef.boolParam("followCaster", true, "Follow Caster (false = stays planted)"),
				ParamDef.intParam("durationTicks", 100, "Duration (ticks)"),
				ParamDef.floatParam("lineHitboxThickness", 0.3f, "Blade Collision Thickness"),
				ParamDef.floatParam("touchDamage", 2.5f, "Damage Per Contact"),
				ParamDef.intParam("damageIntervalTicks", 5, "How Often Contact Damage Applies"),
				ParamDef.intParam("hitCooldownTicks", 15, "Per-Entity Hit Cooldown"),
				ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
				ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
				ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
		));
		list.addAll(SpellMakerUtil.spellOnlyParams());
		return list;
	}

	@Override
	public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
		if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

		boolean followCaster = v.getBoolean("followCaster", true);
		// The center is null when following, because tick recomputes it every step; the fixed
		// center is the caster's position with no height offset.
		Vec3 initialCenter = followCaster ? null : caster.m_20182_();
		// A floor of 1 ensures the first step runs; a duration of 0 would end the chain at once.
		int durationTicks = Math.max(1, v.getInt("durationTicks", 100));
		// Each cast gets its own cooldown map, so two casts never share hit timing.
		Map<UUID, Integer> lastHitTick = new HashMap<>();

		tick(level, caster, v, initialCenter, durationTicks, 0, lastHitTick);
	}

	private void tick(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 fixedCenter, int durationTicks, int age,
					  Map<UUID, Integer> lastHitTick) {
		if (!caster.m_6084_() || age >= durationTicks) return;

		boolean followCaster = v.getBoolean("followCaster", true);
		Vec3 center = followCaster
				? caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0)
				: fixedCenter;
		float bladeRadius = v.getFloat("bladeRadius", 3f);
		// Arm count is at least 2; 4 arms sit 90° apart.
		int armCount = Math.max(2, v.getInt("armCount", 4));
		// The angle grows linearly with age: at 15°/tick, age 6 gives 90°.
		float spinAngle = age * v.getFloat("spinSpeed", 15f);

		Vec3[] armEnds = new Vec3[armCount];
		for (int i = 0; i < armCount; i++) {
			double theta = Math.toRadians(spinAngle) + (Math.PI * 2 * i) / armCount;
			// Endpoints are horizontal offsets relative to the center, added to it when drawn and
			// tested.
			armEnds[i] = new Vec3(Math.cos(theta) * bladeRadius, 0, Math.sin(theta) * bladeRadius);
		}

		var particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("bladeParticle", "minecraft:sweep_attack"));
		if (particle != null) {
			for (Vec3 end : armEnds) {
				SpellMakerUtil.spawnParticleLine(level, particle, center, center.m_82549_(end), 6);
			}
		}

		// Intermittent contact damage; the per-entity cooldown is applied in checkCollision.
		int damageIntervalTicks = Math.max(1, v.getInt("damageIntervalTicks", 5));
		// Age 0 is included; an interval of 5 checks at ages 0, 5, 10 and so on.
		if ((age % damageIntervalTicks) == 0) {
			checkCollision(level, caster, v, center, armEnds, bladeRadius, age, lastHitTick);
		}

		// The current center is passed forward. It only matters when planted, since a following
		// center is recomputed next step.
		DelayedTaskScheduler.schedule(() -> tick(level, caster, v, center, durationTicks, age + 1, lastHitTick), 1);
	}

	private void checkCollision(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, Vec3[] armEnds,
								float bladeRadius, int age,
								Map<UUID, Integer> lastHitTick) {
		float thickness = v.getFloat("lineHitboxThickness", 0.3f);
		float touchDamage = v.getFloat("touchDamage", 2.5f);
		String school = v.getString("school", "irons_spellbooks:evocation");
		// Cooldown is measured in ages. With 15 ticks and an interval of 5, an entity hit at age
		// 10 is skipped at 15 and 20 and can be hit again at 25.
		int hitCooldownTicks = Math.max(0, v.getInt("hitCooldownTicks", 15));

		// Broad search box: a square of arm length around the center, 2 blocks tall;
		// touchesSegment then does the exact per-arm test.
		AABB bounds = new AABB(center.f_82479_ - bladeRadius, center.f_82480_ - 1, center.f_82481_ - bladeRadius,
				center.f_82479_ + bladeRadius, center.f_82480_ + 1, center.f_82481_ + bladeRadius);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, bounds,
				e -> e != caster && e.m_6084_())) {
			UUID targetId = target.m_20148_();
			Integer lastTick = lastHitTick.get(targetId);
			// Null means the entity has not been hit during this cast.
			if (lastTick != null && (age - lastTick) < hitCooldownTicks) continue;

			boolean touching = false;
			for (Vec3 end : armEnds) {
				if (SpellMakerUtil.touchesSegment(target, center, center.m_82549_(end), thickness)) {
					touching = true;
					break;
				}
			}
			if (!touching) continue;

			SpellMakerUtil.applyDamage(level, caster, caster, target, touchDamage, school, v);
			// The hit age is recorded only after damage, so entities that were in the box but
			// touched no arm start no cooldown.
			lastHitTick.put(targetId, age);
		}
	}
}
