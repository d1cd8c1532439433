/*
 * Names three projectile paths as string constants, with ALL listing them in the order straight,
 * wave, spiral.
 */
package com.example.myspellsaddon.spellmaker;

/** The path each projectile flies. */
public final class TrajectoryPatterns {
    public static final String STRAIGHT = "straight";
    public static final String WAVE = "wave";
    public static final String SPIRAL = "spiral";
    public static final String[] ALL = {STRAIGHT, WAVE, SPIRAL};

    private TrajectoryPatterns() {
    }
}
