/*
 * Checks how CastAnimationStack keeps an ordered list of animation entries inside ParamValues.
 * Keys are handed out from a counter that keeps rising after removals. Remaining entries keep
 * their order, and stored numbers that cannot be read fall back to defaults.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CastAnimationStackTest {

    @Test
    void addRemoveAndEntriesKeepOrderAndFreshKeys() {
        ParamValues values = new ParamValues(Map.of());
        // With no entries, the first animation is instant_cast.
        assertEquals("instant_cast", CastAnimationStack.firstAnimationId(values));

        String first = CastAnimationStack.add(values, "stomp");
        String second = CastAnimationStack.add(values, "slash");
        CastAnimationStack.setDelay(values, second, 10);
        // A negative stop tick comes back as 0. After the first entry is removed, the next add
        // still gets anim#2 instead of reusing anim#0.
        CastAnimationStack.setStopAtTick(values, second, -5);
        CastAnimationStack.remove(values, first);
        String third = CastAnimationStack.add(values, "charge");

        assertEquals(List.of(
                new CastAnimationStack.Entry(second, "slash", 10, 0),
                new CastAnimationStack.Entry(third, "charge", 0, 0)), CastAnimationStack.entries(values));
        assertEquals("anim#2", third);
        // After the removal, slash is the first entry, so it becomes the first animation.
        assertEquals("slash", CastAnimationStack.firstAnimationId(values));
    }

    @Test
    void blankAndBadNumbersFallBackToDefaults() {
        // The empty piece of "a,,b" is skipped, which leaves two entries. A blank animation
        // becomes instant_cast, "2.7" reads as 2, and "-" and "x" become 0.
        ParamValues values = new ParamValues(Map.of(
                CastAnimationStack.STACK_KEY, "a,,b",
                "a__animation", " ", "a__delayTicks", "2.7", "a__stopAtTick", "-",
                "b__delayTicks", "x"));

        assertEquals(List.of(
                new CastAnimationStack.Entry("a", "instant_cast", 2, 0),
                new CastAnimationStack.Entry("b", "instant_cast", 0, 0)), CastAnimationStack.entries(values));
    }
}
