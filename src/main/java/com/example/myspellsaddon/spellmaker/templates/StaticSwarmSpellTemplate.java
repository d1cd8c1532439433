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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A cloud of "static nodes" drifts around a targeted point over time;
 * whenever two nodes are close enough together, anything standing on the
 * line between them takes {@code arcDamage} and a glowing arc is drawn
 * along that line.
 *
 * <h3>AI-usability contract</h3>
 * "params" is a flat {@link ParamDef} listing that any caller - a human
 * form or an AI generating a spell - fills in directly, and nothing here
 * ever looks at or registers an item, slot, or keybind.
 * <p>
 * "nodeParticle" and "school" (the damage school) are both data-defined
 * strings with no hardcoded spell/particle assumptions.
 * <p>
 * The simulation uses {@code DelayedTaskScheduler} directly as a repeating
 * tick loop (scheduling its own next tick from inside the previous one's
 * callback) and tracks hit cooldowns in a plain map keyed by entity UUID,
 * measured in elapsed swarm ticks.
 * <p>
 * Each node keeps its own independent wander target within "wanderRadius"
 * of the cast center and drifts toward it, picking a new one once reached.
 */
public class StaticSwarmSpellTemplate implements SpellMakerTemplate {
    /**
     * Mutable per-node state carried across every tick of one cast; tick() updates it in place.
     */
    private static final class NodeState {
        Vec3 pos;
        Vec3 wanderTarget;
    }

    @Override
    public String id() {
        return "static_swarm";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.ADVANCED;
    }

    @Override
    public String displayName() {
        return "Static Swarm";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("nodeParticle", "minecraft:electric_spark", "Node Particle"),
                // data-defined damage school used for arc hits
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.intParam("nodeCount", 5, "Number of Static Nodes"),
                ParamDef.floatParam("spawnRadius", 5.0f, "Initial Spawn Spread"),   // how far from the cast point each node's starting position can be
                ParamDef.floatParam("targetDistance", 8.0f, "Max Cast Distance"),   // where the cloud can be placed
                ParamDef.intParam("swarmDurationTicks", 160, "Total Swarm Duration"),
                ParamDef.floatParam("wanderSpeed", 0.05f, "Node Movement Speed"),
                ParamDef.floatParam("wanderRadius", 6.0f, "Max Distance From Cast Center"),
                ParamDef.floatParam("arcCheckRange", 6.0f, "Max Distance Between Nodes to Consider Arcing"),
                ParamDef.intParam("arcCheckIntervalTicks", 10, "How Often to Check for Arc Opportunities"),
                // width of the arc's line (arc treated as a segment, not
                // a single point) - controls how close to the line you can
                // stand and still be hit.
                ParamDef.floatParam("arcHitboxWidth", 0.5f, "Width of the Arc Line Hitbox"),
                ParamDef.floatParam("arcDamage", 4.0f, "Damage Per Arc Hit"),
                ParamDef.intParam("arcHitCooldownTicks", 20, "Per-Entity Hit Cooldown (prevents chain-lock spam)"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        // At least 2 nodes, so there is always a pair to arc between.
        int count = Math.max(2, values.getInt("nodeCount", 5));
        float spawnRadius = values.getFloat("spawnRadius", 5.0f);
        float targetDistance = values.getFloat("targetDistance", 8.0f);
        float wanderRadius = values.getFloat("wanderRadius", 6.0f);

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, targetDistance);
        List<NodeState> states = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = level.f_46441_.m_188500_() * spawnRadius;
            NodeState state = new NodeState();
            // Nodes spawn 0.5 above the center, but wander targets sit at center height, so the
            // cloud drifts down by that much. Distance is uniform in radius, which crowds starting
            // points toward the center.
            state.pos = center.m_82520_(Math.cos(angle) * dist, 0.5, Math.sin(angle) * dist);
            state.wanderTarget = pickWanderTarget(level, center, wanderRadius);
            states.add(state);
        }

        int durationTicks = Math.max(1, values.getInt("swarmDurationTicks", 160));
        // The cooldown map starts empty for each cast, and its values count this swarm's elapsed
        // ticks, not world time.
        tick(level, caster, values, center, states, new HashMap<>(), 0, durationTicks);
    }

    /**
     * Runs one simulation tick and reschedules itself every tick. With defaults it runs
     * ticksElapsed 0..159; the call at 160 returns, as does any call after the caster fails
     * m_6084_.
     */
    private void tick(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 center, List<NodeState> states,
                      Map<UUID, Integer> nextHitAllowedAge, int ticksElapsed, int durationTicks) {
        if (!caster.m_6084_() || ticksElapsed >= durationTicks) return;

        float wanderSpeed = values.getFloat("wanderSpeed", 0.05f);
        float wanderRadius = values.getFloat("wanderRadius", 6.0f);
        ParticleOptions nodeParticle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("nodeParticle", "minecraft:electric_spark"));

        for (NodeState state : states) {
            // 0.5 is the arrival tolerance. At 0.05 blocks per tick, a full 12-block crossing of
            // the default radius takes 240 ticks, longer than the default duration.
            if (state.wanderTarget == null || state.pos.m_82554_(state.wanderTarget) < 0.5) {
                state.wanderTarget = pickWanderTarget(level, center, wanderRadius);
            }
            Vec3 dir = state.wanderTarget.m_82546_(state.pos);
            // Skips normalising a near-zero vector when the node sits on its target.
            if (dir.m_82556_() > 1.0E-4) {
                state.pos = state.pos.m_82549_(dir.m_82541_().m_82490_(wanderSpeed));
            }
            if (nodeParticle != null) {
                level.m_8767_(nodeParticle, state.pos.f_82479_, state.pos.f_82480_, state.pos.f_82481_, 1, 0.05,
                        0.05, 0.05, 0.0);
            }
        }

        int arcCheckIntervalTicks = Math.max(1, values.getInt("arcCheckIntervalTicks", 10));
        // The default interval of 10 gives checks at ticks 0, 10, ..., 150, sixteen in all.
        if (ticksElapsed % arcCheckIntervalTicks == 0) {
            checkArcs(level, caster, values, states, nextHitAllowedAge, ticksElapsed);
        }

        DelayedTaskScheduler.schedule(() ->
                tick(level, caster, values, center, states, nextHitAllowedAge, ticksElapsed + 1, durationTicks), 1);
    }

    /**
     * Tests each unordered node pair once, so 5 nodes give 10 pairs. Pairs farther apart than
     * arcCheckRange are skipped.
     */
    private void checkArcs(ServerLevel level, LivingEntity caster, ParamValues values, List<NodeState> states,
                           Map<UUID, Integer> nextHitAllowedAge, int ticksElapsed) {
        float arcCheckRange = values.getFloat("arcCheckRange", 6.0f);
        float arcHitboxWidth = values.getFloat("arcHitboxWidth", 0.5f);
        float arcDamage = values.getFloat("arcDamage", 4.0f);
        int arcHitCooldownTicks = Math.max(1, values.getInt("arcHitCooldownTicks", 20));
        String school = values.getString("school", "irons_spellbooks:lightning");

        for (int i = 0; i < states.size(); i++) {
            for (int j = i + 1; j < states.size(); j++) {
                Vec3 a = states.get(i).pos;
                Vec3 b = states.get(j).pos;
                if (a.m_82554_(b) > arcCheckRange) continue;
                checkArcLine(level, caster, values, a, b, arcHitboxWidth, arcDamage,
                        arcHitCooldownTicks, school, nextHitAllowedAge, ticksElapsed);
            }
        }
    }

    private void checkArcLine(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 a, Vec3 b,
                              float arcHitboxWidth, float arcDamage, int arcHitCooldownTicks, String school,
                              Map<UUID, Integer> nextHitAllowedAge, int ticksElapsed) {
        // Only damage/render the arc when something is actually standing on
        // the line - otherwise every single nearby node pair would be
        // flashing constant particle lines across empty air.
        double lineLength = a.m_82554_(b);
        // Uses two samples per block with at least 2 segments, so a 6-block line gives 12
        // segments, or 13 points 0.5 apart.
        int samples = Math.max(2, (int) (lineLength * 2));
        boolean enemyOnLine = false;
        for (int i = 0; i <= samples; i++) {
            Vec3 sample = a.m_165921_(b, i / (double) samples);
            // The box extends arcHitboxWidth each way, so the default 0.5 gives a 1-block cube. At
            // 0.5 spacing, neighbouring boxes touch.
            var sampleBox = new AABB(
                    sample.f_82479_ - arcHitboxWidth, sample.f_82480_ - arcHitboxWidth, sample.f_82481_ - arcHitboxWidth,
                    sample.f_82479_ + arcHitboxWidth, sample.f_82480_ + arcHitboxWidth, sample.f_82481_ + arcHitboxWidth);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, sampleBox,
                    e -> e != caster && e.m_6084_())) {
                // Set even for targets on cooldown, so the arc is still drawn when nobody takes
                // damage.
                enemyOnLine = true;
                UUID id = target.m_20148_();
                int allowedFrom = nextHitAllowedAge.getOrDefault(id, 0);
                if (ticksElapsed < allowedFrom) continue;
                SpellMakerUtil.applyDamage(level, caster, caster, target, arcDamage, school, values);
                // The stored tick is at least one ahead, so later samples, pairs and checks skip
                // this entity until the cooldown passes. With cooldown 20 and interval 10, an
                // entity is hit at most every other check.
                nextHitAllowedAge.put(id, ticksElapsed + arcHitCooldownTicks);
            }
        }
        if (enemyOnLine) {
            drawArcParticles(level, a, b);
        }
    }

    private void drawArcParticles(ServerLevel level, Vec3 a, Vec3 b) {
        // Always draws 13 points, whatever the line length and separate from the hit samples.
        int points = 12;
        for (int i = 0; i <= points; i++) {
            Vec3 p = a.m_165921_(b, i / (double) points);
            level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_,
                    1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /**
     * Picks a random point on a horizontal disc at center height. Distance is uniform in radius,
     * so targets cluster toward the center.
     */
    private Vec3 pickWanderTarget(ServerLevel level, Vec3 center, float wanderRadius) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        double dist = level.f_46441_.m_188500_() * wanderRadius;
        return center.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
    }
}
