// Stand-in for Iron's AnimationHelper (see README): no player model to animate; records each start and stop instead.
package io.redspace.ironsspellbooks.render.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public class AnimationHelper {
    /** "tick <game time> <player> <animation id | stop>", in the order played; the start's `world` command prints and clears it. */
    public static final List<String> PLAYED = new ArrayList<>();

    public static void cancelPlayerAnimation(Player player) {
        record(player, "stop");
    }

    public static void record(Player player, String animation) {
        PLAYED.add("tick " + player.m_9236_().m_46467_() + " " + player.m_7755_().getString() + " " + animation);
    }
}
