// Stand-in for Minecraft's BakedModel (see README): a model is known by its location only.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
