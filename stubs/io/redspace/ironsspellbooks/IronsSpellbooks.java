// Stand-in for Iron's mod class (see README): loaded like any mod by the stand-in ModLoader, before the mods that use it.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks() {
        ItemRegistry.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
