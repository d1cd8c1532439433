/*
 * Wraps one SpellMakerTemplate as an Iron's Spellbooks spell with zero cost and instant cast. The
 * constructor fixes the spell id and default config. On the server, onCast looks up the caster's
 * bound params, falls back to template defaults, and runs the template. On a client,
 * getCastStartAnimation looks up the local player's params for the same spell id. It returns the
 * first animation of the packed stack and schedules the rest through ClientDelayedTaskScheduler. A
 * static per-player timestamp map stops the stack from being scheduled twice within 2 ticks.
 */
package com.example.myspellsaddon.spells;

import com.example.myspellsaddon.client.ClientDelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellAnimationIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;
import io.redspace.ironsspellbooks.render.animation.AnimationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * One spell class hosting a Spell Maker template.
 * Its spell id is "<templateId>_template", followed by "_<school>" and "_v<poolIndex>" when given.
 * Params resolve from the caster's binding for this spell id, or the template defaults, at cast time via {@link SpellMakerTemplates}.
 */
@AutoSpellConfig
public class GenericTemplateSpell extends AbstractSpell {

    private final SpellMakerTemplate template;
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;

    public GenericTemplateSpell(SpellMakerTemplate template) {
        this(template, null, 0);
    }

    public GenericTemplateSpell(SpellMakerTemplate template, String schoolId) {
        this(template, schoolId, 0);
    }

    public GenericTemplateSpell(SpellMakerTemplate template, String schoolId, int poolIndex) {
        this.template = template;
        // A null school or a pool index of 0 or less adds no suffix; for template id
        // "zodiac_wheel_judgment" with neither, the id is
        // myspellsaddon:zodiac_wheel_judgment_template.
        String suffix = schoolId == null ? "" : "_" + SchoolIds.suffix(schoolId);
        String poolSuffix = poolIndex <= 0 ? "" : "_v" + poolIndex;
        this.spellId = new ResourceLocation("myspellsaddon", template.id() + "_template" + suffix + poolSuffix);
        // Without a school id, fall back to Nature.
        ResourceLocation schoolResource = schoolId == null ? null : ResourceLocation.m_135820_(schoolId);
        // Every instance is rare, caps at level 5 and has no cooldown, whatever the template does.
        this.defaultConfig = new DefaultConfig().setMinRarity(SpellRarity.RARE)
                .setSchoolResource(schoolResource != null ? schoolResource : SchoolRegistry.NATURE_RESOURCE)
                .setMaxLevel(5).setCooldownSeconds(0).build();
        // Mana cost, power scaling and cast time are zeroed, so the template's own params decide
        // the effect.
        this.manaCostPerLevel = 0; this.baseSpellPower = 1; this.spellPowerPerLevel = 0; this.castTime = 0; this.baseManaCost = 0;
    }

    /**
     * The name is literal template text, not a translation key.
     */
    public MutableComponent getDisplayName(Player player) { return Component.m_237113_(template.displayName()); }
    /**
     * The tooltip shows the translated template line plus the full spell id in dark gray, which
     * tells apart school and pool variants of one template.
     */
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(Component.m_237110_("ui.myspellsaddon.spellmaker_template", template.displayName()),
                Component.m_237113_(spellId.toString()).m_130940_(ChatFormatting.DARK_GRAY));
    }
    public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }
    public CastType getCastType() { return CastType.INSTANT; }

    /**
     * Use the spellmaker animation packed into the bound template params when available (see {@link CastAnimationStack}),
     * otherwise fall back to the default start animation.
     */
    @Override
    public AnimationHolder getCastStartAnimation() {
        // The lookup uses client-only classes; skip it outside a client.
        if (FMLEnvironment.dist.isClient()) {
            // A null result means no bound params or no local player, so the default start
            // animation is used.
            AnimationHolder resolved = resolveClientCastAnimation();
            if (resolved != null) {
                return resolved;
            }
        }
        return super.getCastStartAnimation();
    }

    private AnimationHolder resolveClientCastAnimation() {
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        if (localPlayer == null) {
            return null;
        }
        // Finding params also schedules the stack's later entries, so calling this getter has side
        // effects. The first entry's id becomes the start animation here.
        return SpellMakerTemplates.findCastingParams(localPlayer, template, spellId)
                .map(v -> {
                    scheduleAnimationStackPlayback(localPlayer, v);
                    return SpellAnimationIds.holder(CastAnimationStack.firstAnimationId(v));
                })
                .orElse(null);
    }

    /**
     * Static and keyed by player UUID, so the debounce applies across every template spell: a
     * second template cast by the same player within 2 ticks is not scheduled either.
     */
    private static final Map<UUID, Long> LAST_ANIMATION_STACK_SCHEDULE = new HashMap<>();

    private void scheduleAnimationStackPlayback(LocalPlayer player, ParamValues values) {
        long now = player.m_9236_().m_46467_();
        // Skip if the stack was already scheduled for this player within the last 2 ticks.
        Long last = LAST_ANIMATION_STACK_SCHEDULE.get(player.m_20148_());
        // For example, a schedule at tick 100 blocks calls at tick 101 but not at tick 102.
        if (last != null && now - last < 2) {
            return;
        }
        LAST_ANIMATION_STACK_SCHEDULE.put(player.m_20148_(), now);

        List<CastAnimationStack.Entry> entries = CastAnimationStack.entries(values);
        if (!entries.isEmpty()) {
            CastAnimationStack.Entry first = entries.get(0);
            // The first entry is played as the start animation, so only its stop is scheduled
            // here.
            if (first.stopAtTick() > 0) {
                ClientDelayedTaskScheduler.schedule(() -> AnimationHelper.cancelPlayerAnimation(player), Math.max(1, first.stopAtTick()));
            }
        }

        // The loop starts at 1 because entry 0 was already handled above.
        for (int i = 1; i < entries.size(); i++) {
            CastAnimationStack.Entry entry = entries.get(i);
            // A STOP entry plays nothing and only cancels whatever animation is running at its
            // delay.
            if (SpellAnimationIds.STOP.equals(entry.animationId())) {
                ClientDelayedTaskScheduler.schedule(() -> AnimationHelper.cancelPlayerAnimation(player), Math.max(1, entry.delayTicks()));
            } else {
                AnimationHolder holder = SpellAnimationIds.holder(entry.animationId());
                // If the holder yields no player animation, nothing is played, but the stop below
                // is still scheduled.
                holder.getForPlayer().ifPresent(resource -> ClientDelayedTaskScheduler.schedule(() ->
                        ClientSpellCastHelper.animatePlayerStart(player, resource), Math.max(1, entry.delayTicks())));
                // Both delays count from this moment, not from each other: delay 10 with
                // stopAtTick 30 plays at tick 10 and cancels at tick 30.
                if (entry.stopAtTick() > 0) {
                    ClientDelayedTaskScheduler.schedule(() -> AnimationHelper.cancelPlayerAnimation(player), Math.max(1, entry.stopAtTick()));
                }
            }
        }
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel) {
            // Params bound to this exact spell id win; otherwise the template defaults are used,
            // so cast always receives values.
            ParamValues values = SpellMakerTemplates.findCastingParams(entity, template, spellId)
                    .orElseGet(() -> ParamValues.defaultsFor(template));
            // Run the template on the server side.
            template.cast(serverLevel, entity, values);
        }
        // The base onCast runs on both sides, after the template when on the server.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }
}
