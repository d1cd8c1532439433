// Stand-in for Minecraft's ParticleTypes (see README): the vanilla particles this mod names, plus a few for pickers.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Only the constants the mod names have fields; the others are registered by id. dust needs options. */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_123747_ = simple("flash");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_175830_ = simple("electric_spark");

    static {
        for (String id : new String[] {"end_rod", "soul_fire_flame", "glow", "bubble_pop", "splash", "cloud", "poof",
                "sweep_attack", "smoke", "portal", "squid_ink", "reverse_portal", "enchant", "snowflake", "soul",
                "explosion", "witch", "spore_blossom_air", "sculk_soul", "note", "lava", "dragon_breath",
                "campfire_cosy_smoke", "bubble_column_up", "bubble", "heart", "happy_villager", "angry_villager",
                "totem_of_undying"}) {
            simple(id);
        }
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", "dust"), new ParticleType<>());
    }

    private static SimpleParticleType simple(String id) {
        SimpleParticleType type = new SimpleParticleType();
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
