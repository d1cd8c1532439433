// Stand-in for Minecraft's Blocks (see README): the vanilla blocks this mod names, plus a few for pickers.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("air");
    public static final Block f_50069_ = register("stone");
    public static final Block f_50440_ = register("grass_block");
    public static final Block f_50493_ = register("dirt");
    public static final Block f_50652_ = register("cobblestone");
    public static final Block f_50010_ = register("stripped_oak_log");
    public static final Block f_50058_ = register("glass");
    public static final Block f_50322_ = register("anvil");

    private static Block register(String id) {
        // Each is a plain Block here, while the game uses subclasses such as AirBlock and
        // AnvilBlock.
        Block block = new Block();
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
