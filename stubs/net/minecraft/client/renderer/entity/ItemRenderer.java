// Stand-in for Minecraft's ItemRenderer (see README): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Draws nothing: records in {@link #drawn} each item or model it was asked to draw, with the pose's scale. Empty stacks are skipped, as in the real one. */
public class ItemRenderer {
    public final List<String> drawn = new ArrayList<>();

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
            MultiBufferSource buffer, Level level, int seed) {
        if (!stack.m_41619_()) drawn.add("item " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + scale(poseStack));
    }

    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, int light, int overlay, BakedModel model) {
        if (!stack.m_41619_()) drawn.add("model " + model + scale(poseStack));
    }

    private static String scale(PoseStack poseStack) {
        return String.format(Locale.ROOT, " at scale %.2f", poseStack.transform(1, 0)[0] - poseStack.transform(0, 0)[0]);
    }
}
