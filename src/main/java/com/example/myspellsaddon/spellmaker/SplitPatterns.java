package com.example.myspellsaddon.spellmaker;

/** How several projectiles of one cast are spread. */
public final class SplitPatterns {
    public static final String FAN = "fan";
    public static final String RING = "ring";
    public static final String RANDOM = "random";
    public static final String[] ALL = {FAN, RING, RANDOM};

    private SplitPatterns() {
    }
}
