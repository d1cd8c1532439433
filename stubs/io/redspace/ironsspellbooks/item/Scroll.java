// Stand-in for Iron's Scroll (see README): using it casts its spell as Iron's does, and a survival player uses it up.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Scroll extends Item {
    public Scroll() {
        super(new Item.Properties());
    }

    /** "<spell name> Scroll"; a scroll without a spell keeps the item's own name. */
    @Override
    public Component m_7626_(ItemStack stack) {
        SpellData data = ISpellContainer.isSpellContainer(stack) ? ISpellContainer.get(stack).getSpellAtIndex(0) : null;
        return data == null ? super.m_7626_(stack) : Component.m_237113_(data.getSpell().getDisplayName(null).getString() + " Scroll");
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        SpellData data = ISpellContainer.isSpellContainer(stack) ? ISpellContainer.get(stack).getSpellAtIndex(0) : null;
        if (data == null) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }
        AbstractSpell spell = data.getSpell();
        if (spell.attemptInitiateCast(stack, data.getLevel(), level, player, CastSource.SCROLL, false, hand.name())) {
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }
}
