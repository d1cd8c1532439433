/*
 * Fires a fan of straight shards from just above the caster's feet along the view direction, all
 * within one call with nothing scheduled. Each shard gets a random yaw, pitch and length inside
 * the cone and is drawn as a particle path from the origin to its end point. Every fourth shard
 * adds bubbles at its end. Each shard damages every living entity except the caster in a cube
 * around its end point, so an entity inside several cubes is damaged once per shard.
 */
package com.example.myspellsaddon.spellmaker.templates;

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
 * "Coral Reef Shatter" — a short burst of shards fired in a cone ahead of
 * the caster, each jittered in direction so they splay outward. Each shard is
 * drawn as its own particle path using BranchingParticleUtil.
 *
 * Spawn cost: hard cap of 64 shards.
 */
public class CoralReefShatterSpellTemplate implements SpellMakerTemplate {
	/**
	 * Upper bound used when the requested shard count is clamped.
	 */
	private static final int MAX_SHARD_COUNT = 64;

	@Override
	public String id() {
		return "coral_reef_shatter";
	}

	@Override
	public TemplateCategory category() {
		return TemplateCategory.ADVANCED;
	}

	@Override
	public String displayName() {
		return "Coral Reef Shatter";
	}

	@Override
	public List<ParamDef> params() {
		List<ParamDef> list = new ArrayList<>(List.of(
				ParamDef.particleParam("coralParticle", "minecraft:crit", "Coral Shard Particle"),
				ParamDef.particleParam("bubbleParticle", "minecraft:bubble", "Bubble Trail Particle"),
				ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
				ParamDef.intParam("shardCount", 20, "Shard Count"),
				ParamDef.floatParam("coneAngleDegrees", 60f, "Spread Cone Angle"),
				ParamDef.floatParam("verticalSpreadDegrees", 25f, "Vertical Spread Angle"),
				ParamDef.floatParam("shardRange", 10f, "Shard Range"),
				ParamDef.floatParam("shardDamage", 3f, "Per-Shard Damage"),
				ParamDef.floatParam("collisionRadius", 0.8f, "Collision Thickness")
		));
		list.addAll(SpellMakerUtil.spellOnlyParams());
		return list;
	}

	@Override
	public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
		if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

		var coral = SpellMakerUtil.resolveParticle(v.getResourceLocation("coralParticle", "minecraft:crit"));
		var bubble = SpellMakerUtil.resolveParticle(v.getResourceLocation("bubbleParticle", "minecraft:bubble"));
		Vec3 origin = caster.m_20182_().m_82520_(0, 1.2, 0);
		Vec3 look = caster.m_20154_();
		// atan2(z, x) gives a yaw that cos/sin below turn back into x and z. Looking level along
		// +z gives yaw π/2 and pitch 0.
		double baseYaw = Math.atan2(look.f_82481_, look.f_82479_);
		// The look y is clamped to [-1, 1] before asin, since a value just outside that range
		// would make pitch NaN.
		double basePitch = Math.asin(Math.max(-1.0, Math.min(1.0, look.f_82480_)));

		// Counts of 0 or below become 1, and 100 becomes 64.
		int count = Math.min(MAX_SHARD_COUNT, Math.max(1, v.getInt("shardCount", 20)));
		double coneRad = Math.toRadians(v.getFloat("coneAngleDegrees", 60f));
		double vertRad = Math.toRadians(v.getFloat("verticalSpreadDegrees", 25f));
		double range = v.getFloat("shardRange", 10f);

		for (int i = 0; i < count; i++) {
			// Random per-shard yaw/pitch jitter within the cone.
			double yaw = baseYaw + (level.f_46441_.m_188500_() - 0.5) * coneRad;
			// Offsets span plus or minus half of each angle; a 60° cone allows ±30° of yaw, and
			// 25° vertical allows ±12.5° of pitch.
			double pitch = basePitch + (level.f_46441_.m_188500_() - 0.5) * vertRad;
			// Shard length is 50% to 100% of range, so a range of 10 gives 5 to 10 blocks.
			double dist = range * (0.5 + level.f_46441_.m_188500_() * 0.5);
			// This is a unit direction: cos(pitch) shrinks the horizontal part as the shard tilts
			// up or down.
			double dx = Math.cos(pitch) * Math.cos(yaw);
			double dy = Math.sin(pitch);
			double dz = Math.cos(pitch) * Math.sin(yaw);
			Vec3 impact = origin.m_82520_(dx * dist, dy * dist, dz * dist);

			if (coral != null) {
				BranchingParticleUtil.drawPath(level, coral, t -> origin.m_165921_(impact, t), 9);
			}
			// Bubbles appear only on shards 0, 4, 8 and so on.
			if (bubble != null && (i % 4) == 0) {
				level.m_8767_(bubble, impact.f_82479_, impact.f_82480_, impact.f_82481_, 4, 0.1, 0.1, 0.1, 0.01);
			}

			// Per-shard collision.
			float collisionRadius = v.getFloat("collisionRadius", 0.8f);
			// The hit test covers only the end point, not the path. A radius of 0.8 makes a
			// 1.6-block cube.
			List<LivingEntity> hit = level.m_6443_(
					LivingEntity.class,
					new AABB(impact.f_82479_ - collisionRadius, impact.f_82480_ - collisionRadius, impact.f_82481_ - collisionRadius,
							impact.f_82479_ + collisionRadius, impact.f_82480_ + collisionRadius, impact.f_82481_ + collisionRadius),
					e -> e != caster && e.m_6084_()
			);
			// Every entity in the cube is damaged, with no cooldown between shards.
			for (LivingEntity target : hit) {
				SpellMakerUtil.applyDamage(level, caster, caster, target, v.getFloat("shardDamage", 3f),
						v.getString("school", "irons_spellbooks:ice"), false, 0, 0);
			}
		}
	}
}
