package com.example.myspellsaddon.spellmaker;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The Spell Maker data a crafted scroll carries in its item NBT: the template id and the param values, under
 * {@value #TAG_KEY} as {"template": id, "params": {key: value...}}.
 */
public final class CraftedSpellData {
    public static final String TAG_KEY = "myspellsaddon_crafted";

    private CraftedSpellData() {
    }

    public static boolean hasData(ItemStack stack) {
        return stack.m_41737_(TAG_KEY) != null;
    }

    public static String readTemplateId(ItemStack stack) {
        return stack.m_41737_(TAG_KEY).m_128461_("template");
    }

    public static ParamValues readValues(ItemStack stack) {
        return readValues(stack.m_41737_(TAG_KEY).m_128469_("params"));
    }

    public static void write(ItemStack stack, String templateId, ParamValues values) {
        CompoundTag data = stack.m_41698_(TAG_KEY);
        data.m_128359_("template", templateId);
        data.m_128365_("params", toTag(values));
    }

    /** The values as a tag of strings by key; also how the bindings keep them. */
    public static CompoundTag toTag(ParamValues values) {
        CompoundTag tag = new CompoundTag();
        values.asMap().forEach(tag::m_128359_);
        return tag;
    }

    public static ParamValues readValues(CompoundTag tag) {
        Map<String, String> map = new HashMap<>();
        for (String key : tag.m_128431_()) {
            map.put(key, tag.m_128461_(key));
        }
        return new ParamValues(map);
    }
}
