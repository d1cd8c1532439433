/*
 * Carries a Spell Maker craft from client to server: template id, values and custom name. On the
 * server craft() reads the school from the values and takes a round-robin pool index from a
 * per-school counter in the player's persistent data. It then builds the spell id from template,
 * school suffix and index and binds the values to that id. Last it gives a one-spell scroll with
 * the values and name written on it and resends the player's bindings.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * The Spell Maker's Craft: the server binds the values to the player's next pool spell of the spell's school
 * (round robin, counted per school in the player's persistent data) and gives the player a scroll of that spell.
 */
public class CraftSpellPacket {
    /**
     * Key of a compound in the player's persistent data that maps each school to its craft
     * counter.
     */
    private static final String CRAFT_COUNTS_KEY = "myspellsaddon_craftCounts";

    private final String templateId;
    private final ParamValues values;
    private final String customName;

    public CraftSpellPacket(String templateId, ParamValues values, String customName) {
        this.templateId = templateId;
        this.values = values;
        this.customName = customName;
    }

    public static void encode(CraftSpellPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.templateId);
        buf.m_130079_(CraftedSpellData.toTag(msg.values));
        buf.m_130070_(msg.customName);
    }

    public static CraftSpellPacket decode(FriendlyByteBuf buf) {
        // Reads string, tag, string, the same order encode writes them; changing one requires
        // changing the other.
        return new CraftSpellPacket(buf.m_130277_(), CraftedSpellData.readValues(buf.m_130260_()), buf.m_130277_());
    }

    public static void handle(CraftSpellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The craft runs later through enqueueWork, with the sender from the packet's context; the
        // packet is marked handled at once.
        ctx.get().enqueueWork(() -> craft(ctx.get().getSender(), msg));
        ctx.get().setPacketHandled(true);
    }

    private static void craft(ServerPlayer player, CraftSpellPacket msg) {
        String school = HybridSpellTemplate.getSchool(msg.values);
        CompoundTag data = player.getPersistentData();
        CompoundTag counts = data.m_128469_(CRAFT_COUNTS_KEY);
        // Round robin: with a pool of 3, stored counts 0, 1, 2, 3 give indexes 0, 1, 2, 0; an
        // absent school reads as 0.
        int poolIndex = counts.m_128451_(school) % MySpellsAddon.CRAFTED_SPELL_POOL;
        // Storing index + 1 keeps the counter between 1 and the pool size instead of growing with
        // every craft.
        counts.m_128405_(school, poolIndex + 1);
        // The counts compound is written back under its key in the persistent data.
        data.m_128365_(CRAFT_COUNTS_KEY, counts);
        ResourceLocation spellId = new ResourceLocation(MySpellsAddon.MODID, msg.templateId + "_template_"
                + SchoolIds.suffix(school) + (poolIndex == 0 ? "" : "_v" + poolIndex));
        // Binding comes before the scroll is built, so the spell id already carries these values.
        SpellMakerTemplates.bind(player, spellId, msg.values);

        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell(spellId), 1, scroll);
        CraftedSpellData.write(scroll, msg.templateId, msg.values);
        // A blank or whitespace-only name leaves the scroll's own name.
        if (!msg.customName.isBlank()) {
            scroll.m_41714_(Component.m_237113_(msg.customName));
        }
        player.m_150109_().m_36054_(scroll);
        // Resent after binding so this player's client holds the new values.
        ModNetwork.sendBindings(player);
    }
}
