// Stand-in for Minecraft's ParticleOptions (see README): only the members this mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** The particle as text: its registry id for a simple particle. */
    String m_5942_();
}
