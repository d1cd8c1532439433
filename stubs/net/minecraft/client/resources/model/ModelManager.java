// Stand-in for Minecraft's ModelManager (see README): only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Bakes the models registered through Forge's ModelEvent.RegisterAdditional; any other location gives the missing model. */
public class ModelManager {
    private final Set<ResourceLocation> additional;

    public ModelManager(Set<ResourceLocation> additional) {
        this.additional = Set.copyOf(additional);
    }

    public BakedModel getModel(ResourceLocation location) {
        return new Baked(additional.contains(location) ? location : new ResourceLocation("builtin/missing"));
    }

    private record Baked(ResourceLocation location) implements BakedModel {
        @Override
        public String toString() {
            return location.toString();
        }
    }
}
