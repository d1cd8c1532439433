/*
 * Spawns a batch of CraftedTetherNode entities at one origin, each moving outward along its own
 * random direction near the caster's look. cast clamps the node count, then for every node asks
 * randomConeDirection for an independent direction. It then builds the node, hands it the whole
 * ParamValues through configure, positions it, sets its velocity and adds it to the level. The
 * template keeps no reference to the spawned nodes.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedTetherNode;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Scatter Tethers: launches a configurable number of CraftedTetherNode entities
 * from the caster's eyes in random directions within a cone around the look
 * direction; the nodes themselves handle linking and beam damage.
 */
public class ScatterTethersSpellTemplate implements SpellMakerTemplate {

    /**
     * Cap on nodes per cast, so a large nodeCount cannot flood the level with entities.
     */
    private static final int MAX_NODE_COUNT = 64;

    @Override public String id() { return "scatter_tethers"; }
    @Override public TemplateCategory category() { return TemplateCategory.ADVANCED; }
    @Override public String displayName() { return "Scatter Tethers"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> base = new ArrayList<>(List.of(
                ParamDef.itemParam("nodeVisual", "minecraft:end_crystal", "Node Visual"),
                ParamDef.particleParam("beamParticle", "minecraft:electric_spark", "Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.intParam("nodeCount", 6, "Number of Tethers Scattered Per Cast"),
                ParamDef.floatParam("scatterSpeed", 0.4f, "Outward Scatter Speed"),
                ParamDef.floatParam("scatterSpreadDegrees", 60f, "Scatter Cone Angle"),
                ParamDef.intParam("nodeLifetimeTicks", 300, "How Long a Planted Node Lasts"),
                ParamDef.floatParam("linkRange", 6f, "Max Distance to Auto-Link to Another Node"),
                ParamDef.intParam("linkCheckIntervalTicks", 10, "How Often Nodes Scan for New Links"),
                ParamDef.intParam("maxLinksPerNode", 4, "Max Simultaneous Beams Per Node"),
                ParamDef.floatParam("beamHitboxWidth", 0.3f, "Beam Line Hitbox Width"),
                ParamDef.floatParam("beamTickDamage", 2f, "Damage Per Beam Contact"),
                ParamDef.intParam("beamHitCooldownTicks", 15, "Per-Entity Hit Cooldown"),
                ParamDef.boolParam("hubBonusEnabled", true, "Nodes With 3+ Links Become Hubs"),
                ParamDef.intParam("hubLinkThreshold", 3, "Links Needed to Become a Hub"),
                ParamDef.floatParam("hubPulseDamage", 4f, "Bonus AoE Pulse Damage From Hub Nodes"),
                ParamDef.floatParam("hubPulseRadius", 2f, "Hub Pulse Radius"),
                ParamDef.intParam("hubPulseIntervalTicks", 40, "Hub Pulse Frequency")
        ));
        base.addAll(SpellMakerUtil.spellOnlyParams());
        return base;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When the bound-spell override handles the cast, no nodes spawn.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // At least two nodes always spawn. A configured 0 or 1 becomes 2, and anything above 64
        // becomes 64.
        int nodeCount = Math.min(MAX_NODE_COUNT, Math.max(2, v.getInt("nodeCount", 6)));
        float scatterSpeed = v.getFloat("scatterSpeed", 0.4f);
        float spreadDegrees = v.getFloat("scatterSpreadDegrees", 60f);
        Vec3 origin = caster.m_146892_();
        // The direction is read once. Every node shares this forward vector and origin but draws
        // its own random offset.
        Vec3 forward = caster.m_20154_();
        for (int i = 0; i < nodeCount; i++) {
            Vec3 scatterDir = randomConeDirection(forward, spreadDegrees, level.f_46441_);
            CraftedTetherNode node = new CraftedTetherNode(level, caster);
            // The link, beam and hub parameters listed in params are not read here; they reach the
            // node only through configure(v).
            node.configure(v);
            node.setModelId(v.getString("nodeVisualModel", ""));
            node.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            // The velocity is the unit scatter direction scaled by scatterSpeed, so 0.4 by
            // default.
            node.m_20256_(scatterDir.m_82490_(scatterSpeed));
            level.m_7967_(node);
        }
    }

    /**
     * The deviation from forward is random.m_188501_() * spreadDegrees, so spreadDegrees bounds
     * the angle away from forward rather than the full cone width. A second draw picks the azimuth
     * around forward.
     */
    private Vec3 randomConeDirection(Vec3 forward, float spreadDegrees, RandomSource random) {
        double angleRad = Math.toRadians(random.m_188501_() * spreadDegrees);
        double azimuth = random.m_188501_() * Math.PI * 2;
        // Build a perpendicular basis around forward.
        Vec3 arbitrary = Math.abs(forward.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 perp1 = forward.m_82537_(arbitrary).m_82541_();
        Vec3 perp2 = forward.m_82537_(perp1).m_82541_();
        Vec3 offsetDir = perp1.m_82490_(Math.cos(azimuth)).m_82549_(perp2.m_82490_(Math.sin(azimuth)));
        // The result blends forward by cos(angle) with the perpendicular offset by sin(angle),
        // then normalizes. An angle of 0 returns forward itself, and 90 degrees would give a
        // purely sideways direction.
        return forward.m_82490_(Math.cos(angleRad)).m_82549_(offsetDir.m_82490_(Math.sin(angleRad))).m_82541_();
    }
}
