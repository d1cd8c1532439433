// Stand-in for Minecraft's MobEffects (see README): vanilla effects; poison ticks as in the game.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Speed, slowness, strength and weakness carry no attribute modifiers here; in the game they
 * change movement speed or attack damage.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = register("speed", new MobEffect());
    public static final MobEffect f_19597_ = register("slowness", new MobEffect());
    public static final MobEffect f_19600_ = register("strength", new MobEffect());
    public static final MobEffect f_19604_ = register("nausea", new MobEffect());
    public static final MobEffect f_19613_ = register("weakness", new MobEffect());
    public static final MobEffect f_19614_ = register("poison", new MobEffect() {
        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_9236_().m_269111_().m_269425_(), 1.0F);
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            int interval = 25 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
    });

    private static MobEffect register(String id, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }
}
