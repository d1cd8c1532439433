/*
 * Raises several temporary pillars around a target. cast picks the centre: the nearest living
 * entity within targetDistance, or else the targeted point. It resolves the block state and places
 * each pillar at a random offset on ground found by findGroundY. Each pillar owns a list of
 * segment props that a one-tick tick chain grows, holds and shrinks according to the elapsed tick
 * count. On every tick where the list grows, checkImpale damages living entities inside the
 * column's box and may push them upward.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Spike Pillars: spawns several pillars spread around the target area. Each
 * pillar is a column of frozen FallingBlockEntity props that grows one segment
 * at a time, holds, then retracts. Whenever the pillar grows, living entities
 * inside its column take damage and may be launched upward.
 */
public class SpikePillarsSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "spike_pillars";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.UNIQUE;
    }

    @Override
    public String displayName() {
        return "Spike Pillars";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("blockVisual", "minecraft:stripped_oak_log", "Pillar Block Visual"),
                ParamDef.schoolParam("school", "irons_spellbooks:physical", "School"),
                ParamDef.intParam("pillarCount", 5, "Number of Pillars"),
                ParamDef.floatParam("spreadRadius", 3.0f, "Spread Radius Around Target"),
                ParamDef.floatParam("targetDistance", 6.0f, "Max Cast Distance"),
                ParamDef.floatParam("maxHeight", 3.5f, "Full Erupted Height"),
                ParamDef.intParam("riseTicks", 4, "Rise Duration (ticks) - fast = spike, slow = pillar"),
                ParamDef.intParam("holdTicks", 10, "Hold at Full Height (ticks)"),
                ParamDef.intParam("retractTicks", 8, "Retract Duration (ticks)"),
                ParamDef.floatParam("impaleDamage", 7.0f, "Damage on Rise (impale hit)"),
                ParamDef.floatParam("pillarRadius", 0.6f, "Pillar Hitbox Radius"),
                ParamDef.boolParam("launchOnImpale", true, "Launch Entities Upward on Impale"),
                ParamDef.floatParam("launchStrength", 0.4f, "Upward Launch Strength"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        int pillarCount = Math.max(1, values.getInt("pillarCount", 5));
        float spreadRadius = values.getFloat("spreadRadius", 3.0f);
        float targetDistance = values.getFloat("targetDistance", 6.0f);
        // The caster is passed in, so it is never chosen as its own target.
        LivingEntity targetedMob = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), targetDistance, caster);
        Vec3 targetPoint = targetedMob != null ? targetedMob.m_20182_()
                : SpellMakerUtil.getTargetedPoint(level, caster, targetDistance);
        Item visualItem = SpellMakerUtil.resolveItem(
                values.getResourceLocation("blockVisual", "minecraft:stripped_oak_log"));
        Block resolvedBlock = Block.m_49814_(visualItem);
        if (resolvedBlock == Blocks.f_50016_) {
            resolvedBlock = Blocks.f_50010_;
        }
        BlockState blockState = resolvedBlock.m_49966_();

        for (int i = 0; i < pillarCount; i++) {
            // Angle and distance are both uniform, so pillars cluster toward the centre rather
            // than spreading evenly over the disc.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double dist = level.f_46441_.m_188500_() * spreadRadius;
            double x = targetPoint.f_82479_ + Math.cos(angle) * dist;
            double z = targetPoint.f_82481_ + Math.sin(angle) * dist;
            double groundY = findGroundY(level, x, targetPoint.f_82480_, z);
            spawnPillar(level, caster, values, blockState, x, groundY, z);
        }
    }

    /** Starts a pillar at the given base; its segments grow, hold and retract over time. */
    private void spawnPillar(ServerLevel level, LivingEntity caster, ParamValues values,
                             BlockState blockState, double x, double groundY, double z) {
        // Rise and retract are clamped to at least 1 because tick divides by them; hold may be 0,
        // which skips the hold phase.
        int riseTicks = Math.max(1, values.getInt("riseTicks", 4));
        int holdTicks = Math.max(0, values.getInt("holdTicks", 10));
        int retractTicks = Math.max(1, values.getInt("retractTicks", 8));

        Vec3 base = new Vec3(x, groundY, z);
        // This list is the pillar's only record of its segments, and every scheduled tick call for
        // this pillar shares it.
        List<FallingBlockEntity> segments = new ArrayList<>();
        tick(level, caster, values, blockState, segments, base, riseTicks, holdTicks, retractTicks, 0);
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues values,
                      BlockState blockState, List<FallingBlockEntity> segments,
                      Vec3 base, int riseTicks, int holdTicks, int retractTicks,
                      int ticksElapsed) {
        float maxHeight = values.getFloat("maxHeight", 3.5f);
        // Math.round gives the default 3.5 four segments; any height below 0.5 still yields one.
        int totalSegments = Math.max(1, Math.round(maxHeight));
        boolean justGrew = false;

        int targetSegmentCount;
        if (ticksElapsed < riseTicks) {
            // Multiplying before dividing keeps integer steps even: with 4 segments and riseTicks
            // 4, the counts are 1, 2, 3, 4; with riseTicks 8 the first two ticks both give 1
            // because of the max.
            targetSegmentCount = Math.max(1, totalSegments * (ticksElapsed + 1) / riseTicks);
            justGrew = targetSegmentCount > segments.size();
        } else if (ticksElapsed < riseTicks + holdTicks) {
            targetSegmentCount = totalSegments;
            // The hold phase also tops the column up to full height if it is still short.
            justGrew = targetSegmentCount > segments.size();
        } else if (ticksElapsed < riseTicks + holdTicks + retractTicks) {
            int retractElapsed = ticksElapsed - riseTicks - holdTicks;
            // With 4 segments and retractTicks 8, retractElapsed 0 gives 4 − 4×1/8 = 4, and 7
            // gives 4 − 4 = 0, so the last retract tick empties the column.
            targetSegmentCount = Math.max(0, totalSegments - (totalSegments * (retractElapsed + 1) / retractTicks));
        } else {
            // Once all phases have passed, leftover segments are discarded and no further tick is
            // scheduled, which ends the chain.
            for (FallingBlockEntity segment : segments) {
                segment.m_146870_();
            }
            return;
        }

        // Spawn new top segments if needed.
        while (segments.size() < targetSegmentCount) {
            // Each new segment sits one block above the last, so the list index equals its height
            // above base.
            BlockPos segmentPos = BlockPos.m_274561_(base.f_82479_, base.f_82480_ + segments.size(), base.f_82481_);
            segments.add(SpellMakerUtil.spawnFrozenFallingBlockProp(level, segmentPos, blockState));
        }
        // Remove excess segments (retract).
        while (segments.size() > targetSegmentCount) {
            // Segments are removed from the end of the list, so the column shrinks from the top.
            FallingBlockEntity removed = segments.remove(segments.size() - 1);
            removed.m_146870_();
        }

        if (justGrew) {
            // The check covers the whole current height, so an entity at the foot of the column is
            // hit again on every growth tick; rising 1 to 4 over 4 ticks hits it four times.
            checkImpale(level, caster, values, base, segments.size());
        }

        // One call per tick gives a pillar about rise + hold + retract + 1 ticks of life.
        DelayedTaskScheduler.schedule(() -> tick(level, caster, values, blockState,
                segments, base, riseTicks, holdTicks, retractTicks, ticksElapsed + 1), 1);
    }

    private void checkImpale(ServerLevel level, LivingEntity caster, ParamValues values,
                             Vec3 base, int segmentCount) {
        if (segmentCount <= 0) return;
        float impaleDamage = values.getFloat("impaleDamage", 7.0f);
        float pillarRadius = values.getFloat("pillarRadius", 0.6f);
        boolean launchOnImpale = values.getBoolean("launchOnImpale", true);
        float launchStrength = values.getFloat("launchStrength", 0.4f);
        String school = values.getString("school", "irons_spellbooks:physical");

        // The box is 2 × pillarRadius wide on x and z and spans from base up by segmentCount
        // blocks.
        AABB area = new AABB(base.f_82479_ - pillarRadius, base.f_82480_,
                base.f_82481_ - pillarRadius, base.f_82479_ + pillarRadius,
                base.f_82480_ + segmentCount, base.f_82481_ + pillarRadius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                e -> e != caster && e.m_6084_())) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, impaleDamage, school, values);
            if (launchOnImpale) {
                // launchStrength is added to the target's existing vertical velocity, so repeated
                // growth ticks stack upward pushes.
                target.m_20256_(target.m_20184_().m_82520_(0, launchStrength, 0));
                target.f_19864_ = true;
            }
        }
    }

    /**
     * Scans downward from startY's block and returns one above the first block whose state fails
     * m_60795_.
     */
    private static double findGroundY(ServerLevel level, double x, double startY, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(x), Mth.m_14107_(startY), Mth.m_14107_(z));
        // The scan covers at most 10 blocks; if nothing is found it returns startY unchanged and
        // unfloored.
        for (int i = 0; i < 10; i++) {
            if (!level.m_8055_(pos).m_60795_()) {
                return pos.m_123342_() + 1;
            }
            pos.m_122184_(0, -1, 0);
        }
        return startY;
    }
}
