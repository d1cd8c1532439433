// Stand-in for Minecraft's RandomSource (see README): only the members this mod calls.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

public interface RandomSource {
    static RandomSource m_216327_() {
        return m_216335_(System.nanoTime());
    }

    static RandomSource m_216335_(long seed) {
        return new LegacyRandomSource(seed);
    }

    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    double m_188583_();
}
