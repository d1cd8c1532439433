// Stand-in for Iron's MagicData (see README): only the members this mod and the stand-in call; one per entity, kept by UUID.
package io.redspace.ironsspellbooks.api.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<UUID, MagicData> DATA = new HashMap<>();

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity.m_20148_(), id -> new MagicData());
    }
}
