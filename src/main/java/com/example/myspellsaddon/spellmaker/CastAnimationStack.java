package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.List;

/**
 * A spell's multi-animation cast stack: each entry pairs one animation id with a start
 * delay and a stop point, both in ticks.
 *
 * <p>The stack is persisted as plain string params:
 * <ul>
 *   <li>{@value #STACK_KEY} — the ordered, comma-separated list of entry instance keys;</li>
 *   <li>{@code <key>__animation} — the animation id for an entry;</li>
 *   <li>{@code <key>__delayTicks} — the delay for an entry;</li>
 *   <li>{@code <key>__stopAtTick} — the stop point for an entry;</li>
 * </ul>
 * plus {@value #NEXT_SEQ_KEY}, a monotonic counter that guarantees a newly added entry always
 * gets a fresh key (even after the entry that used an earlier key has been removed).
 */
public final class CastAnimationStack {
    public static final String STACK_KEY = "castAnimationStack";
    private static final String NEXT_SEQ_KEY = "castAnimationStackSeq";
    private static final String ANIMATION_SUFFIX = "__animation";
    private static final String DELAY_SUFFIX = "__delayTicks";
    private static final String STOP_AT_SUFFIX = "__stopAtTick";

    private CastAnimationStack() {
    }

    /** One animation in the stack: its id, its start delay, and its stop point. */
    public record Entry(String instanceKey, String animationId, int delayTicks, int stopAtTick) {
    }

    /** The ordered list of entry instance keys; empty when the stack holds no animations. */
    public static List<String> instanceKeys(ParamValues params) {
        String raw = params.getString(STACK_KEY, "");
        // A missing or blank stack value means no entries.
        if (raw.isBlank()) {
            return List.of();
        }
        List<String> keys = new ArrayList<>();
        // Empty segments are skipped, so "a,,b," reads as [a, b]. Duplicate keys are kept.
        for (String key : raw.split(",")) {
            if (!key.isBlank()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The ordered stack entries, each with its animation id, delay, and stop point. */
    public static List<Entry> entries(ParamValues params) {
        List<Entry> out = new ArrayList<>();
        for (String key : instanceKeys(params)) {
            out.add(new Entry(key,
                    params.getString(key + ANIMATION_SUFFIX, SpellAnimationIds.INSTANT_CAST),
                    params.getInt(key + DELAY_SUFFIX, 0),
                    params.getInt(key + STOP_AT_SUFFIX, 0)));
        }
        return out;
    }

    /** The first entry's animation id, or {@code instant_cast} if the stack is empty. */
    public static String firstAnimationId(ParamValues params) {
        List<String> keys = instanceKeys(params);
        if (keys.isEmpty()) {
            return SpellAnimationIds.INSTANT_CAST;
        }
        return params.getString(keys.get(0) + ANIMATION_SUFFIX, SpellAnimationIds.INSTANT_CAST);
    }

    /**
     * Appends a new entry for the given animation, with a fresh instance key, zero delay
     * and zero stop point, and returns that key.
     */
    public static String add(ParamValues params, String animationId) {
        // Example: a seq of 3 gives key "anim#3" and stores 4. The counter never goes down, so
        // removing anim#3 and adding again yields anim#4.
        int seq = params.getInt(NEXT_SEQ_KEY, 0);
        String key = "anim#" + seq;
        params.setRaw(NEXT_SEQ_KEY, String.valueOf(seq + 1));
        // Copied because instanceKeys can return the unmodifiable List.of().
        List<String> keys = new ArrayList<>(instanceKeys(params));
        keys.add(key);
        // Keys are joined with commas, so a key must not contain one. Keys made here never do.
        params.setRaw(STACK_KEY, String.join(",", keys));
        params.setRaw(key + ANIMATION_SUFFIX, animationId);
        params.setRaw(key + DELAY_SUFFIX, "0");
        params.setRaw(key + STOP_AT_SUFFIX, "0");
        return key;
    }

    /** Removes an entry's instance key from the stack. */
    public static void remove(ParamValues params, String key) {
        List<String> keys = new ArrayList<>(instanceKeys(params));
        // Only the first matching key is removed, and the entry's __animation, __delayTicks and
        // __stopAtTick params stay behind. Removing the last key stores "", which reads back as
        // empty.
        keys.remove(key);
        params.setRaw(STACK_KEY, String.join(",", keys));
    }

    /** Sets the animation id for an entry. */
    public static void setAnimation(ParamValues params, String key, String animationId) {
        // The key is not checked against the stack.
        params.setRaw(key + ANIMATION_SUFFIX, animationId);
    }

    /** Sets the start delay (clamped at zero). */
    public static void setDelay(ParamValues params, String key, int delayTicks) {
        params.setRaw(key + DELAY_SUFFIX, String.valueOf(Math.max(0, delayTicks)));
    }

    /** Sets the stop point (clamped at zero). */
    public static void setStopAtTick(ParamValues params, String key, int stopAtTicks) {
        // The stop point is not compared with the delay.
        params.setRaw(key + STOP_AT_SUFFIX, String.valueOf(Math.max(0, stopAtTicks)));
    }
}
