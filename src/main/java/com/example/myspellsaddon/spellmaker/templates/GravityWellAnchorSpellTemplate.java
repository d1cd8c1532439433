/*
 * Places a gravity anchor entity where the caster is looking, up to a set distance. cast reads the
 * range and lifetime and finds the point with resolvePlacementPoint. It then builds the anchor,
 * passes it the full ParamValues and a model id, positions it, sets its lifetime and adds it to
 * the level, after which the entity carries the field's behavior.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.CraftedGravityAnchor;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Gravity Well Anchor — the caster raycast-places a deployable
 * {@link CraftedGravityAnchor} entity which persists a gravity field affecting
 * nearby entities (gravity multiplier, reduced jumps) and bending
 * in-flight projectiles through it.
 */
public class GravityWellAnchorSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "gravity_well_anchor"; }
    @Override public TemplateCategory category() { return TemplateCategory.TARGET_REQUIRED; }
    @Override public String displayName() { return "Gravity Well Anchor"; }

    @Override
    public List<ParamDef> params() {
        // Radius, gravity, jump, ally, projectile-bending and tick-interval values are not read in
        // this class; they reach the anchor only through configure(values).
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("anchorVisual", "minecraft:anvil", "Anchor Visual"),
                ParamDef.particleParam("fieldParticle", "minecraft:portal", "Field Particle"),
                ParamDef.floatParam("placeRange", 20f, "Max Placement Distance From Caster"),
                ParamDef.intParam("anchorLifetimeTicks", 200, "Anchor Duration (ticks)"),
                ParamDef.floatParam("radius", 6f, "Field Radius"),
                ParamDef.floatParam("gravityMultiplier", 3f, "Downward Gravity Multiplier on Entities"),
                ParamDef.floatParam("jumpHeightMultiplier", 0.3f, "Jump Height Multiplier on Entities"),
                ParamDef.boolParam("affectsCasterAndAllies", false, "Also Affects Caster/Allies (not just enemies)"),
                ParamDef.boolParam("bendsProjectiles", true, "Bends In-Flight Projectiles Through Field"),
                ParamDef.floatParam("projectileBendStrength", 0.15f, "Downward Arc Strength Applied to Projectiles"),
                ParamDef.intParam("fieldTickIntervalTicks", 2, "How Often the Field Applies Its Effect")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // A true result means the bound override handled the cast and no anchor is placed.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        float placeRange = values.getFloat("placeRange", 20f);
        // Clamped so the anchor lives at least 1 tick.
        int anchorLifetimeTicks = Math.max(1, values.getInt("anchorLifetimeTicks", 200));

        Vec3 placePos = resolvePlacementPoint(level, caster, placeRange);

        CraftedGravityAnchor anchor = new CraftedGravityAnchor(level, caster);
        // Configuration, model, position and lifetime are all set before the entity is added, so
        // it enters the level fully set up.
        anchor.configure(values);
        // Read under the key anchorVisualModel rather than the declared anchorVisual.
        anchor.setModelId(values.getString("anchorVisualModel", ""));
        anchor.m_6034_(placePos.f_82479_, placePos.f_82480_, placePos.f_82481_);
        anchor.setLifetime(anchorLifetimeTicks);
        level.m_7967_(anchor);
    }

    /** Raycasts along the caster's look direction stopping at the first block hit; otherwise places at max range. */
    private Vec3 resolvePlacementPoint(ServerLevel level, LivingEntity caster, float placeRange) {
        // The ray starts at the caster's eye and runs placeRange blocks along the look direction;
        // with the default 20 it ends 20 blocks ahead.
        Vec3 from = caster.m_146892_();
        Vec3 to = from.m_82549_(caster.m_20154_().m_82490_(placeRange));
        // Only block collision shapes stop the ray; fluids are ignored.
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // A block hit gives the exact point on the block, while a miss gives the ray's far end at
        // full range, which can be in mid-air.
        return hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : to;
    }
}
