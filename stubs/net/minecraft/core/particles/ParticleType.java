// Stand-in for Minecraft's ParticleType (see README): a particle kind; one that needs options is not simple.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
