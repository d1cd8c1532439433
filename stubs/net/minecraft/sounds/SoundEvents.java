// Stand-in for Minecraft's SoundEvents (see README): a few vanilla sounds, for the cast-sound picker.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent f_11913_ = register("entity.generic.explode");

    static {
        for (String id : new String[] {"entity.blaze.shoot", "entity.evoker.cast_spell", "entity.illusioner.cast_spell",
                "entity.lightning_bolt.thunder", "entity.player.attack.sweep", "entity.ender_dragon.growl",
                "entity.firework_rocket.launch", "item.trident.throw", "block.amethyst_block.chime", "block.anvil.land",
                "block.bell.use", "block.beacon.activate"}) {
            register(id);
        }
    }

    private static SoundEvent register(String id) {
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation("minecraft", id));
        ForgeRegistries.SOUND_EVENTS.register(sound.m_11660_(), sound);
        return sound;
    }
}
