/*
 * Draws every Crafted entity on the client. The renderer is registered for each entity type in
 * ModEntities.ALL, and every catalog model is registered as an extra model so the model manager
 * can hand it back by location later. Each frame it scales the pose by the entity's synced visual
 * scale and draws the visual item. It uses the catalog model when the synced model id resolves in
 * the catalog, and the item's own model otherwise. The pose is restored before the parent's
 * drawing runs.
 */
package com.example.myspellsaddon.client;

import com.example.myspellsaddon.entity.CraftedProjectile;
import com.example.myspellsaddon.entity.ModEntities;
import com.example.myspellsaddon.spellmaker.ModelCatalog;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws a Crafted entity as its visual item at its scale, or as its catalog model when it has a model id; registered
 * for each Crafted entity type, with the catalog's models, on the mod bus.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CraftedEntityRenderer<T extends CraftedProjectile> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;

    public CraftedEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    /**
     * The pose stack calls around the scaling keep the scale local to the item, so whatever the
     * parent draws afterwards is not resized. Both branches draw in the ground display context
     * with no overlay and the entity's packed light.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        float scale = entity.getVisualScale();
        poseStack.m_85841_(scale, scale, scale);
        Optional<ModelCatalog.ModelEntry> model = ModelCatalog.get(entity.getModelId());
        if (model.isPresent()) {
            // The model is looked up in the model manager by the catalog entry's location, which
            // onRegisterModels added as an additional model so this lookup can find it.
            itemRenderer.m_115143_(entity.getVisualItem(), ItemDisplayContext.GROUND, false, poseStack, buffer, packedLight,
                    OverlayTexture.f_118083_, Minecraft.m_91087_().m_91304_().getModel(model.get().model()));
        } else {
            // Any id the catalog does not resolve falls back to the item's own model, seeded by
            // the entity's id.
            itemRenderer.m_269128_(entity.getVisualItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_,
                    poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TextureAtlas.f_118259_;
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each registry handle in ModEntities.ALL is resolved with get() and handed to register,
        // one renderer per Crafted entity type.
        ModEntities.ALL.forEach(type -> register(event, type.get()));
    }

    @SubscribeEvent
    public static void onRegisterModels(ModelEvent.RegisterAdditional event) {
        ModelCatalog.all().forEach(entry -> event.register(entry.model()));
    }

    /**
     * A separate generic method captures the list's wildcard type as T, so
     * CraftedEntityRenderer::new fits the renderer provider for that exact entity type.
     */
    private static <T extends CraftedProjectile> void register(EntityRenderersEvent.RegisterRenderers event, EntityType<T> type) {
        event.registerEntityRenderer(type, CraftedEntityRenderer::new);
    }
}
