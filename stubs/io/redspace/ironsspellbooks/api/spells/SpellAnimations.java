// Stand-in for Iron's SpellAnimations (see README): the holders this mod uses, with Iron's animation ids.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.util.AnimationHolder;

/**
 * Each holder here carries only its animation id. Iron's holders also say whether the animation
 * plays once or loops, and AnimationHolder.getForPlayer here reports only that id.
 */
public class SpellAnimations {
    public static final AnimationHolder ANIMATION_INSTANT_CAST = new AnimationHolder("instant_projectile");
    public static final AnimationHolder ANIMATION_CONTINUOUS_CAST = new AnimationHolder("continuous_thrust");
    public static final AnimationHolder ANIMATION_CHARGED_CAST = new AnimationHolder("charged_throw");
    public static final AnimationHolder ANIMATION_LONG_CAST = new AnimationHolder("long_cast");
    public static final AnimationHolder ANIMATION_CONTINUOUS_OVERHEAD = new AnimationHolder("continuous_overhead");
    public static final AnimationHolder SLASH_ANIMATION = new AnimationHolder("instant_slash");
    public static final AnimationHolder BOW_CHARGE_ANIMATION = new AnimationHolder("charge_arrow");
    public static final AnimationHolder CHARGE_WAVY_ANIMATION = new AnimationHolder("charge_wavy");
    public static final AnimationHolder SELF_CAST_ANIMATION = new AnimationHolder("instant_self");
    public static final AnimationHolder CHARGE_SPIT_ANIMATION = new AnimationHolder("charge_spit");
    public static final AnimationHolder CHARGE_ANIMATION = new AnimationHolder("charge_arms");
    public static final AnimationHolder OVERHEAD_MELEE_SWING_ANIMATION = new AnimationHolder("overhead_two_handed_swing");
    public static final AnimationHolder TOUCH_GROUND_ANIMATION = new AnimationHolder("touch_ground");
    public static final AnimationHolder ONE_HANDED_HORIZONTAL_SWING_ANIMATION = new AnimationHolder("horizontal_slash_one_handed");
    public static final AnimationHolder ONE_HANDED_VERTICAL_UPSWING_ANIMATION = new AnimationHolder("vertical_slash_one_handed");
    public static final AnimationHolder CHARGE_RAISED_HAND = new AnimationHolder("charge_raised_hand");
    public static final AnimationHolder STOMP = new AnimationHolder("stomp");
    public static final AnimationHolder PREPARE_CROSS_ARMS = new AnimationHolder("prepare_cross_arms");
    public static final AnimationHolder CAST_T_POSE = new AnimationHolder("cast_t_pose");
    public static final AnimationHolder CAST_KNEELING_PRAYER = new AnimationHolder("cast_kneeling_prayer");
    public static final AnimationHolder SELF_CAST_TWO_HANDS = new AnimationHolder("self_cast_two_hands");
    public static final AnimationHolder ANIMATION_CONTINUOUS_CAST_ONE_HANDED = new AnimationHolder("continuous_thrust_one_handed");
    public static final AnimationHolder THROW_SINGLE_ITEM = new AnimationHolder("throw_single_item");
    public static final AnimationHolder ONE_HANDED_RAY_CHARGE = new AnimationHolder("one_handed_ray_charge");
}
