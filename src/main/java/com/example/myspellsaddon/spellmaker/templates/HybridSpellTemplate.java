package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.PrefixedParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

// Combines several other spell templates into one cast. Each component block has its own params, its own
// delay and an optional cast sound; the same template may be added more than once. Every registered
// template except Hybrid itself can be a component.
public class HybridSpellTemplate implements SpellMakerTemplate {

    /** Comma-separated list of active component instance keys ("templateId#N"), in cast order. */
    public static final String ACTIVE_COMPONENTS_KEY = "activeComponents";
    /**
     * This counter only ever grows, so removing a block and adding the same template again gives a
     * new key, and values left under the old key are never picked up.
     */
    private static final String NEXT_INSTANCE_SEQ_KEY = "nextInstanceSeq";
    public static final String SCHOOL_KEY = "school";
    /**
     * Requires SchoolIds.ALL to have at least one entry.
     */
    public static final String DEFAULT_SCHOOL = SchoolIds.ALL[0];
    // Stored per component block as "<instanceKey>__<key>".
    public static final String DELAY_TICKS_KEY = "delayTicks";
    public static final String CAST_SOUND_KEY = "castSound";

    /** The stored school, falling back to the first known school when blank. */
    public static String getSchool(ParamValues values) {
        String school = values.getRaw(SCHOOL_KEY, DEFAULT_SCHOOL);
        // A stored blank value falls back to the default too, not only a missing one.
        return school.isBlank() ? DEFAULT_SCHOOL : school;
    }

    @Override public String id() { return "hybrid"; }
    @Override public String displayName() { return "Hybrid"; }

    @Override
    public List<ParamDef> params() {
        // No static params: components are managed through the active components list and each
        // block's params come from componentParams().
        return List.of();
    }

    /**
     * Parses the comma list in stored order, dropping blank entries and keeping duplicates. For
     * example, "a#0,,b#1" gives [a#0, b#1]. A blank value gives an empty list, and callers copy
     * the result before changing it.
     */
    public static List<String> activeComponentIds(ParamValues values) {
        String raw = values.getString(ACTIVE_COMPONENTS_KEY, "");
        if (raw.isBlank()) return List.of();
        List<String> ids = new ArrayList<>();
        for (String id : raw.split(",")) {
            if (!id.isBlank()) ids.add(id);
        }
        return ids;
    }

    /** The base template id of an instance key ("template_id#N" → "template_id"); a key without a
     *  "#N" suffix is returned unchanged. */
    public static String templateIdOf(String instanceKey) {
        // Splits at the last '#', so "x#y#3" gives "x#y".
        int hash = instanceKey.lastIndexOf('#');
        return hash < 0 ? instanceKey : instanceKey.substring(0, hash);
    }

    /** Allocates a fresh, unique instance key for another copy of the given component type, seeds that
     *  new block's own params with each param's declared default, and adds it to the active list.
     *  Returns the new key. */
    public static String addComponent(ParamValues values, String templateId) {
        // The first block ever added for "orb" gets "orb#0", and the counter is then stored as 1.
        int seq = values.getInt(NEXT_INSTANCE_SEQ_KEY, 0);
        String instanceKey = templateId + "#" + seq;
        values.setRaw(NEXT_INSTANCE_SEQ_KEY, String.valueOf(seq + 1));

        List<String> ids = new ArrayList<>(activeComponentIds(values));
        ids.add(instanceKey);
        // The list is comma-joined, so a template id containing a comma would be split into
        // separate entries when read back.
        values.setRaw(ACTIVE_COMPONENTS_KEY, String.join(",", ids));

        // An unknown template id is still added to the list but gets no seeded params. cast()
        // skips it.
        SpellMakerTemplates.get(templateId).ifPresent(component -> {
            for (ParamDef def : component.params()) {
                values.setRaw(instanceKey + "__" + def.key(), def.defaultValue());
            }
        });
        return instanceKey;
    }

    /**
     * Removes only the first matching key, and does nothing to the list if the key is absent. The
     * block's own "<instanceKey>__..." values are left in place.
     */
    public static void removeComponent(ParamValues values, String instanceKey) {
        List<String> ids = new ArrayList<>(activeComponentIds(values));
        ids.remove(instanceKey);
        values.setRaw(ACTIVE_COMPONENTS_KEY, String.join(",", ids));
    }

    // --- Multi-particle slots -----------------------------------------------------------------------
    private static String extraParticleCountKey(String instanceKey) { return instanceKey + "__extraParticleCount"; }

    /** Whether this combo block's component base template has the primary "particle" param too -- see
     *  SpellMakerUtil.particleSlotParams. */
    public static boolean hasPrimaryParticle(String instanceKey) {
        // Only a PARTICLE-typed param keyed exactly "particle" counts.
        return SpellMakerTemplates.get(templateIdOf(instanceKey)).map(component -> component.params().stream()
                .anyMatch(d -> d.type() == ParamType.PARTICLE && d.key().equals("particle"))).orElse(false);
    }

    /** Reveals one more extra particle slot (up to 9 extras) in this combo block's dialog. */
    public static void addParticleSlot(ParamValues values, String instanceKey) {
        String countKey = extraParticleCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        // Capped at 9 extras, so revealed slots run from 2 to 10.
        values.setRaw(countKey, String.valueOf(Math.min(current + 1, 9)));
    }

    // --- Multi-step slots ---------------------------------------------------------------------------
    // Same idea as particle slots, but for a component's own multi-step pattern (up to 18 extra steps).
    private static String extraStepCountKey(String instanceKey) { return instanceKey + "__extraStepCount"; }

    /**
     * A step pattern is detected only by the presence of a "step1Angle" param.
     */
    public static boolean hasStepPattern(String instanceKey) {
        return SpellMakerTemplates.get(templateIdOf(instanceKey)).map(component -> component.params().stream()
                .anyMatch(d -> d.key().equals("step1Angle"))).orElse(false);
    }

    public static void addStepSlot(ParamValues values, String instanceKey) {
        String countKey = extraStepCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        // Capped at 18 extras, so slots run from 2 to 19.
        values.setRaw(countKey, String.valueOf(Math.min(current + 1, 18)));
    }

    // --- Roulette outcome slots ---------------------------------------------------------------------
    private static String extraOutcomeCountKey(String instanceKey) { return instanceKey + "__extraOutcomeCount"; }

    /**
     * A roulette is detected only by the presence of an "outcome1Effect" param.
     */
    public static boolean hasRouletteOutcomes(String instanceKey) {
        return SpellMakerTemplates.get(templateIdOf(instanceKey)).map(component -> component.params().stream()
                .anyMatch(d -> d.key().equals("outcome1Effect"))).orElse(false);
    }

    public static void addOutcomeSlot(ParamValues values, String instanceKey) {
        String countKey = extraOutcomeCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        values.setRaw(countKey, String.valueOf(Math.min(current + 1, 18)));
    }

    public static void removeOutcomeSlot(ParamValues values, String instanceKey) {
        String countKey = extraOutcomeCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        // Never goes below 0.
        values.setRaw(countKey, String.valueOf(Math.max(current - 1, 0)));
    }

    /** Returns this component's own params, each re-keyed as "<instanceKey>__<paramKey>" and labelled
     *  with the component's display name, preceded by a per-block delay and optional cast sound. ITEM
     *  params also get "Scale"/"Model" companion fields, and any revealed extra particle, step or
     *  outcome slots are appended. An unknown instance key yields an empty list. */
    public static List<ParamDef> componentParams(String instanceKey, ParamValues values) {
        String templateId = templateIdOf(instanceKey);
        Optional<SpellMakerTemplate> componentOpt = SpellMakerTemplates.get(templateId);
        if (componentOpt.isEmpty()) return List.of();
        SpellMakerTemplate component = componentOpt.get();
        List<ParamDef> rekeyed = new ArrayList<>();
        // These two fields come before the component's own params. A delay of 0 means the block
        // fires at once.
        rekeyed.add(ParamDef.intParam(instanceKey + "__" + DELAY_TICKS_KEY, 0,
                component.displayName() + ": Delay (ticks, 20 = 1s)"));
        rekeyed.add(ParamDef.soundParam(instanceKey + "__" + CAST_SOUND_KEY, "",
                component.displayName() + ": Cast Sound (optional)"));
        for (ParamDef def : component.params()) {
            rekeyed.add(new ParamDef(
                    instanceKey + "__" + def.key(),
                    def.type(),
                    def.defaultValue(),
                    component.displayName() + ": " + def.label()));
            // ITEM params get companion keys "<paramKey>Scale" and "<paramKey>Model" under the
            // same instance prefix.
            if (def.type() == ParamType.ITEM) {
                rekeyed.add(ParamDef.floatParam(instanceKey + "__" + def.key() + "Scale", 1.0f,
                        component.displayName() + ": " + def.label() + " Scale"));
                rekeyed.add(ParamDef.modelParam(instanceKey + "__" + def.key() + "Model", "",
                        component.displayName() + ": " + def.label() + " Model"));
            }
        }
        // Every extra particle slot this combo block reveals (see SpellMakerUtil.particleSlotParams).
        if (hasPrimaryParticle(instanceKey)) {
            int extraSlots = values.getInt(extraParticleCountKey(instanceKey), 0);
            // Slot 1 is the component's own base param, so extras start at 2. For example,
            // extraSlots = 3 gives slots 2, 3 and 4.
            for (int slot = 2; slot <= 1 + extraSlots; slot++) {
                for (ParamDef slotDef : SpellMakerUtil.particleSlotParams(slot, "minecraft:crit")) {
                    rekeyed.add(new ParamDef(
                            instanceKey + "__" + slotDef.key(), slotDef.type(), slotDef.defaultValue(),
                            component.displayName() + ": " + slotDef.label()));
                }
            }
        }
        // Same idea, for a multi-step pattern's own extra step slots.
        if (hasStepPattern(instanceKey)) {
            int extraSteps = values.getInt(extraStepCountKey(instanceKey), 0);
            for (int slot = 2; slot <= 1 + extraSteps; slot++) {
                for (ParamDef slotDef : SpellMakerUtil.stepSlotParams(slot, 0f, 3f)) {
                    rekeyed.add(new ParamDef(
                            instanceKey + "__" + slotDef.key(), slotDef.type(), slotDef.defaultValue(),
                            component.displayName() + ": " + slotDef.label()));
                }
            }
        }
        // Same idea, for a roulette's own extra outcome slots.
        if (hasRouletteOutcomes(instanceKey)) {
            int extraOutcomes = values.getInt(extraOutcomeCountKey(instanceKey), 0);
            for (int slot = 2; slot <= 1 + extraOutcomes; slot++) {
                for (ParamDef slotDef : SpellMakerUtil.outcomeSlotParams(slot, "minecraft:poison")) {
                    rekeyed.add(new ParamDef(
                            instanceKey + "__" + slotDef.key(), slotDef.type(), slotDef.defaultValue(),
                            component.displayName() + ": " + slotDef.label()));
                }
            }
        }
        return rekeyed;
    }

    /** Every template this Hybrid spell is allowed to combine: all registered templates except
     *  itself. */
    public static List<SpellMakerTemplate> availableComponents() {
        // Works on a copy, so removing Hybrid never touches the list returned by all().
        List<SpellMakerTemplate> all = new ArrayList<>(SpellMakerTemplates.all());
        // Matches id(), which keeps a Hybrid from containing itself.
        all.removeIf(t -> t.id().equals("hybrid"));
        return all;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // Blocks fire in list order. A duplicated template fires once per instance, each with its
        // own params, and unknown template ids are skipped.
        for (String instanceKey : activeComponentIds(values)) {
            String templateId = templateIdOf(instanceKey);
            SpellMakerTemplates.get(templateId).ifPresent(component -> {
                // The component reads its own keys through the instance key, so copies of one
                // template don't share values.
                PrefixedParamValues prefixed = new PrefixedParamValues(values, instanceKey);
                // Delay and sound are read by their full keys from the outer values.
                String soundId = values.getString(instanceKey + "__" + CAST_SOUND_KEY, "");
                // Delay and sound are read once here, when cast() runs, not when a delayed block
                // fires.
                int delayTicks = values.getInt(instanceKey + "__" + DELAY_TICKS_KEY, 0);
                Runnable fire = () -> {
                    playCastSound(level, caster, soundId);
                    component.cast(level, caster, prefixed);
                };
                // A zero or negative delay fires during this call, before later blocks are looked
                // at. In both cases the sound plays just before the component's cast.
                if (delayTicks <= 0) {
                    fire.run();
                } else {
                    DelayedTaskScheduler.schedule(fire, delayTicks);
                }
            });
        }
    }

    private static void playCastSound(ServerLevel level, LivingEntity caster, String soundId) {
        // A null or blank id plays nothing.
        if (soundId == null || soundId.isBlank()) return;
        ResourceLocation id = ResourceLocation.m_135820_(soundId);
        SoundEvent sound = id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
        // Also silent if the id gives a null ResourceLocation or has no registered sound event.
        if (sound == null) return;
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), sound, SoundSource.PLAYERS, 1.0f, 1.0f);
    }
}
