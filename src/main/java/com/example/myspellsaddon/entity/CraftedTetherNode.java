/*
 * Runs a tether node from flight to expiry. Before it plants, serverTick only moves it until
 * f_19797_ passes lifetimeTicks. A block hit pins it in place and sets planted. From then on
 * plantedTicks runs the planted phase, which each tick prunes links, relinks on the interval,
 * beams and pulses. link() adds each pair to both nodes' lists, so every node changes another's
 * links; the lower id keeps each beam to one draw per pair.
 */
package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.ParticleGeometryUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A tether node: falls, passing through the living, and plants where it lands, lasting its lifetime from then (a node
 * that never lands goes after the same time in flight). Every link check a planted node links to the nearest planted
 * nodes of the same caster within range, both staying under the link cap. Each link is a beam, drawn and hurting every
 * tick (by the node with the lower id); hit cooldowns are kept per node. A hub node pulses damage around itself.
 */
public class CraftedTetherNode extends CraftedProjectile {
    private ParticleOptions beamParticle;
    private int lifetimeTicks;
    private float linkRange;
    private int linkCheckIntervalTicks;
    private int maxLinksPerNode;
    private float beamHitboxWidth;
    private float beamTickDamage;
    private int beamHitCooldownTicks;
    private boolean hubBonusEnabled;
    private int hubLinkThreshold;
    private float hubPulseDamage;
    private float hubPulseRadius;
    private int hubPulseIntervalTicks;
    private boolean planted;
    private int plantedTicks;
    /**
     * Linked nodes, filled in both directions by link(); each side prunes only its own list, in
     * its own tick.
     */
    private final List<CraftedTetherNode> links = new ArrayList<>();
    /**
     * Game time before which each target UUID can't be hurt again by this node's beams. One map
     * covers all beams this node draws, so a target crossing two of them is still hit once per
     * cooldown.
     */
    private final Map<UUID, Long> nextHitAllowed = new HashMap<>();

    public CraftedTetherNode(EntityType<? extends CraftedTetherNode> type, Level level) {
        super(type, level);
    }

    public CraftedTetherNode(Level level, LivingEntity caster) {
        this(ModEntities.TETHER_NODE.get(), level);
        m_5602_(caster);
    }

    @Override
    public void configure(ParamValues values) {
        readVisual(values, "nodeVisual", "minecraft:end_crystal");
        beamParticle = SpellMakerUtil.resolveParticle(values.getResourceLocation("beamParticle", "minecraft:electric_spark"));
        school = values.getString("school", "irons_spellbooks:lightning");
        lifetimeTicks = values.getInt("nodeLifetimeTicks", 300);
        linkRange = values.getFloat("linkRange", 6f);
        // Clamped to at least 1 because it is a modulo divisor below; 0 or a negative value means
        // a check every tick.
        linkCheckIntervalTicks = Math.max(1, values.getInt("linkCheckIntervalTicks", 10));
        maxLinksPerNode = values.getInt("maxLinksPerNode", 4);
        beamHitboxWidth = values.getFloat("beamHitboxWidth", 0.3f);
        beamTickDamage = values.getFloat("beamTickDamage", 2f);
        beamHitCooldownTicks = values.getInt("beamHitCooldownTicks", 15);
        hubBonusEnabled = values.getBoolean("hubBonusEnabled", true);
        hubLinkThreshold = values.getInt("hubLinkThreshold", 3);
        hubPulseDamage = values.getFloat("hubPulseDamage", 4f);
        hubPulseRadius = values.getFloat("hubPulseRadius", 2f);
        // Clamped to at least 1 for the same modulo reason as linkCheckIntervalTicks.
        hubPulseIntervalTicks = Math.max(1, values.getInt("hubPulseIntervalTicks", 40));
    }

    @Override
    protected void serverTick(ServerLevel level) {
        if (!planted) {
            // In flight the same lifetime applies to f_19797_; with the default 300 the node ends
            // on the first tick past 300.
            if (f_19797_ > lifetimeTicks) {
                m_146870_();
            } else {
                move(level);
            }
            return;
        }
        // The pre-increment makes the first planted tick 1; with 300 the node acts on planted
        // ticks 1 to 300 and ends on 301.
        if (++plantedTicks > lifetimeTicks) {
            m_146870_();
            return;
        }
        // Pruning runs before linking, so nodes that are gone or drifted past linkRange free slots
        // for this tick's check.
        links.removeIf(node -> !node.m_6084_() || node.m_20270_(this) > linkRange);
        // The first check comes at plantedTicks equal to the interval (10 by default), not on the
        // landing tick.
        if (plantedTicks % linkCheckIntervalTicks == 0) {
            link(level);
        }
        for (CraftedTetherNode node : links) {
            // Both nodes of a pair hold each other, so only the lower id draws and damages along
            // the beam.
            if (m_19879_() < node.m_19879_()) {
                beam(level, m_20182_(), node.m_20182_());
            }
        }
        // Hub pulse, e.g. with defaults: three or more links and plantedTicks a multiple of 40
        // (40, 80, ...).
        if (hubBonusEnabled && links.size() >= hubLinkThreshold && plantedTicks % hubPulseIntervalTicks == 0) {
            ParticleGeometryUtil.damagePoint(level, owner(), m_20182_(), hubPulseRadius, hubPulseDamage, school);
            if (beamParticle != null) {
                level.m_8767_(beamParticle, m_20185_(), m_20186_(), m_20189_(), 20, hubPulseRadius * 0.5, 0.2, hubPulseRadius * 0.5, 0.05);
            }
        }
    }

    private void link(ServerLevel level) {
        // The box is grown by linkRange on every side; its corners reach past that range, hence
        // the exact distance test in the filter.
        AABB area = m_20191_().m_82400_(linkRange);
        // Candidates are other planted nodes whose m_19749_ is the same reference as this one's
        // and not yet linked.
        List<CraftedTetherNode> near = level.m_6443_(CraftedTetherNode.class, area, node -> node != this && node.planted
                && node.m_19749_() == m_19749_() && !links.contains(node) && node.m_20270_(this) <= linkRange);
        // Nearest first, by squared distance, which gives the same order as distance.
        near.sort(Comparator.comparingDouble(node -> node.m_20280_(this)));
        for (CraftedTetherNode node : near) {
            // Stops at this node's cap and skips full candidates. With cap 4 and 2 links already,
            // at most the 2 nearest with free slots are added.
            if (links.size() >= maxLinksPerNode) return;
            if (node.links.size() < maxLinksPerNode) {
                links.add(node);
                node.links.add(this);
            }
        }
    }

    private void beam(ServerLevel level, Vec3 a, Vec3 b) {
        // Two particles per block of length, truncated: a 6.7-block beam gets 13.
        ParticleGeometryUtil.drawLine(level, beamParticle, a, b, (int) (a.m_82554_(b) * 2));
        long now = level.m_46467_();
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, a, b, owner(), beamHitboxWidth)) {
            // A target never hit gets 0, so it can be hit at once.
            if (now < nextHitAllowed.getOrDefault(target.m_20148_(), 0L)) continue;
            SpellMakerUtil.applyDamage(level, this, owner(), target, beamTickDamage, school, false, 0, 0);
            // E.g. hit at game time 1000 with cooldown 15, the next hit is allowed from 1015.
            nextHitAllowed.put(target.m_20148_(), now + beamHitCooldownTicks);
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return false;
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        m_146884_(hit.m_82450_());
        m_20256_(Vec3.f_82478_);
        m_20242_(true);
        // After this serverTick takes the planted branch and no longer calls move(); plantedTicks
        // counts on from its current value.
        planted = true;
    }
}
