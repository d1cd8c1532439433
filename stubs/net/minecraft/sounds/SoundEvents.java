// Stand-in for Minecraft's SoundEvents (see README): a few vanilla sounds, for the cast-sound picker.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Four sounds are only registered; the game gives each a field.
 */
public class SoundEvents {
    public static final SoundEvent f_11913_ = register("entity.generic.explode");

    static {
        for (String id : new String[] {"entity.blaze.shoot", "entity.evoker.cast_spell", "entity.lightning_bolt.thunder",
                "block.amethyst_block.chime"}) {
            register(id);
        }
    }

    private static SoundEvent register(String id) {
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation("minecraft", id));
        ForgeRegistries.SOUND_EVENTS.register(sound.m_11660_(), sound);
        return sound;
    }
}
