/*
 * Pins the entity returned by findNearestLiving within targetDistance inside a cross of frozen
 * falling-block props for a set number of ticks, and damages it at intervals. cast finds the
 * target, builds a level right vector from the caster's facing, spawns the cross and then starts
 * tick. tick reschedules itself one tick later through DelayedTaskScheduler and moves the target
 * back to the cast-time center on each call. release ends the loop either when the target fails
 * its m_6084_ check or when the pin time runs out, and it removes every spawned segment.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Crucifix Pin
 *
 * Frozen falling blocks form a static cross at the nearest target's position.
 * The target is held in place and burns for the configured duration.
 * On release, an optional burst can be applied.
 */
public class CrucifixPinSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "crucifix_pin";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.TARGET_REQUIRED;
    }

    @Override
    public String displayName() {
        return "Crucifix Pin";
    }

    @Override
    public List<ParamDef> params() {
        // Built as an ArrayList copy because List.of is immutable and the shared spell-only params
        // are appended after it.
        List<ParamDef> params = new ArrayList<>(List.of(
            ParamDef.itemParam("blockVisual", "minecraft:stripped_oak_log", "Cross Block Visual"),
            ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
            ParamDef.floatParam("targetDistance", 6.0f, "Max Target Range"),
            ParamDef.intParam("crossHeight", 5, "Vertical Beam Height"),
            ParamDef.intParam("crossWidth", 3, "Horizontal Beam Width"),
            ParamDef.intParam("horizontalBeamOffset", 3, "Height of Horizontal Beam (from base)"),
            ParamDef.intParam("pinDurationTicks", 100, "How Long Mob Is Pinned"),
            ParamDef.intParam("fireDurationTicks", 100, "Burn Duration While Pinned"),
            ParamDef.floatParam("fireTickDamage", 1.0f, "Damage Per Fire Tick"),
            ParamDef.intParam("fireTickInterval", 10, "Fire Damage Tick Rate"),
            ParamDef.boolParam("releaseBurst", false, "Deal Bonus Burst Damage When Pin Expires"),
            ParamDef.floatParam("releaseDamage", 6.0f, "Bonus Damage on Release"),
            ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
            ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
            ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override returns true, nothing below runs: there is no target
        // search, no cross and no pin.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float targetDistance = values.getFloat("targetDistance", 6.0f);
        // If no entity is returned inside targetDistance, the cast ends without spawning anything.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(), targetDistance, caster);
        if (target == null) {
            return;
        }

        // Captured once here, and every later tick moves the target back to this same point, so
        // the held position and the cross stay lined up.
        Vec3 center = target.m_20182_();
        Vec3 casterLook = caster.m_20154_();
        // The y component is dropped so the cross arms stay level.
        Vec3 forward = new Vec3(casterLook.f_82479_, 0, casterLook.f_82481_);
        // A flattened vector under the 0.0001 threshold is replaced by +Z, so right below always
        // has a nonzero direction.
        forward = forward.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : forward.m_82541_();
        // Turns forward a quarter turn in the horizontal plane: forward (0,0,1) gives right
        // (-1,0,0), and forward (1,0,0) gives right (0,0,1). The arms therefore run across the
        // caster's line of sight.
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

        Item visualItem = SpellMakerUtil.resolveItem(values.getResourceLocation("blockVisual", "minecraft:stripped_oak_log"));
        Block resolvedBlock = Block.m_49814_(visualItem);
        // If the chosen item maps to Blocks.f_50016_, Blocks.f_50010_ is used for the cross
        // instead.
        Block block = resolvedBlock == Blocks.f_50016_ ? Blocks.f_50010_ : resolvedBlock;
        BlockState blockState = block.m_49966_();

        List<FallingBlockEntity> crossSegments = spawnCrossVisual(level, center, right, blockState, values);

        // Only Mob targets get m_21557_(true). The flag is passed to release so that exactly these
        // targets get it set back to false.
        boolean pinningMob = target instanceof Mob;
        if (pinningMob) {
            ((Mob) target).m_21557_(true);
        }

        // Clamped to at least 1 so the first tick can end the pin; with a value of 1 the target
        // gets one fire check and is released in that same call.
        int pinDuration = Math.max(1, values.getInt("pinDurationTicks", 100));
        tick(level, caster, values, target, center, crossSegments, pinningMob, 0, pinDuration);
    }

    /**
     * Builds the cross from separate props and returns all of them so release can remove each one.
     * With the defaults (height 5, width 3, offset 3), the column sits at y offsets -1 to 3 from
     * center, and two arms sit at y offset 2, one block to each side along right.
     */
    private List<FallingBlockEntity> spawnCrossVisual(ServerLevel level, Vec3 center, Vec3 right, BlockState blockState, ParamValues values) {
        int height = Math.max(1, values.getInt("crossHeight", 5));
        int width = Math.max(1, values.getInt("crossWidth", 3));
        int beamOffset = Math.max(0, values.getInt("horizontalBeamOffset", 3));

        List<FallingBlockEntity> segments = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            segments.add(spawnCrossSegment(level, center.m_82520_(0.0, y - 1.0, 0.0), blockState));
        }

        // Integer halving rounds even widths up. Width 4 gives half 2 and arms at -2, -1, 1 and 2,
        // so the beam spans five cells including the column. Width 1 gives no arms.
        int half = width / 2;
        for (int i = -half; i <= half; i++) {
            // The column's own cell is skipped, so arms come in pairs at plus and minus 1 up to
            // half.
            if (i == 0) {
                continue;
            }
            segments.add(spawnCrossSegment(level, center.m_82549_(right.m_82490_(i)).m_82520_(0.0, beamOffset - 1.0, 0.0), blockState));
        }
        return segments;
    }

    private FallingBlockEntity spawnCrossSegment(ServerLevel level, Vec3 pos, BlockState blockState) {
        // Each prop is converted to whole block coordinates, so fractional center and right values
        // do not carry into its placement.
        BlockPos blockPos = BlockPos.m_274446_(pos);
        return SpellMakerUtil.spawnFrozenFallingBlockProp(level, blockPos, blockState);
    }

    /**
     * Runs once per tick by rescheduling itself. ticksElapsed starts at 0, and the loop ends in
     * release after pinDurationTicks calls, or sooner if the target fails m_6084_.
     */
    private void tick(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity target,
                      Vec3 center, List<FallingBlockEntity> crossSegments, boolean pinningMob,
                      int ticksElapsed, int pinDurationTicks) {
        // A target that fails m_6084_ ends the pin without the release burst.
        if (!target.m_6084_()) {
            release(caster, values, target, crossSegments, pinningMob, false);
            return;
        }

        // Reapplied on every call together with the velocity reset, so movement from one tick does
        // not carry into the next.
        target.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;

        int fireDurationTicks = values.getInt("fireDurationTicks", 100);
        // Clamped to 1 so the modulo below never divides by zero.
        int fireTickInterval = Math.max(1, values.getInt("fireTickInterval", 10));
        // Damage lands on ticks 0, interval, 2 × interval and so on while below fireDurationTicks.
        // The defaults of 100 and 10 give ten hits of 1.0, at ticks 0 to 90. A fire duration
        // longer than the pin is cut short by release, and zero or less gives no hits.
        if (ticksElapsed < fireDurationTicks && ticksElapsed % fireTickInterval == 0) {
            float fireTickDamage = values.getFloat("fireTickDamage", 1.0f);
            String school = values.getString("school", "irons_spellbooks:fire");
            SpellMakerUtil.applyDamage(level, caster, caster, target, fireTickDamage, school, values);
            // The particles are raised above center by half of target.m_20206_().
            level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_ + target.m_20206_() * 0.5, center.f_82481_,
                8, 0.3, 0.5, 0.3, 0.02);
        }

        // The +1 makes the last call happen at pinDurationTicks - 1. With 100, calls run for
        // ticksElapsed 0 to 99, and then release is called with the burst allowed.
        if (ticksElapsed + 1 >= pinDurationTicks) {
            release(caster, values, target, crossSegments, pinningMob, true);
            return;
        }

        // All state travels in the lambda and nothing is stored on the template, so separate casts
        // do not share pin state.
        DelayedTaskScheduler.schedule(() -> tick(level, caster, values, target, center, crossSegments, pinningMob, ticksElapsed + 1, pinDurationTicks), 1);
    }

    /**
     * Shared end of the pin for both paths; applyReleaseBurst is true only when the duration ran
     * out.
     */
    private void release(LivingEntity caster, ParamValues values, LivingEntity target,
                         List<FallingBlockEntity> crossSegments, boolean pinningMob, boolean applyReleaseBurst) {
        if (pinningMob && target instanceof Mob mob) {
            mob.m_21557_(false);
        }

        // The burst needs all four conditions: a timed-out pin, a target that still passes
        // m_6084_, releaseBurst enabled, and a ServerLevel from the target.
        if (applyReleaseBurst && target.m_6084_() && values.getBoolean("releaseBurst", false) && target.m_9236_() instanceof ServerLevel serverLevel) {
            float releaseDamage = values.getFloat("releaseDamage", 6.0f);
            String school = values.getString("school", "irons_spellbooks:fire");
            SpellMakerUtil.applyDamage(serverLevel, caster, caster, target, releaseDamage, school, values);
        }

        // Every prop from spawnCrossVisual gets m_146870_, so the cross is cleared on both release
        // paths.
        for (FallingBlockEntity segment : crossSegments) {
            segment.m_146870_();
        }
    }
}
