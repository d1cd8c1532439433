/*
 * Moves a point one fixed-length step toward a target while turning its heading only part of the
 * way each call. Callers feed the returned position and heading back in on the next tick until
 * arrived is true.
 */
package com.example.myspellsaddon.spellmaker;

import net.minecraft.world.phys.Vec3;

/** Shared helpers for entity-tracking trajectory behavior. */
public final class HomingStepUtil {
    private HomingStepUtil() {}

    public static final class Step {
        public final Vec3 position;
        public final Vec3 heading;
        public final boolean arrived;

        public Step(Vec3 position, Vec3 heading, boolean arrived) {
            this.position = position;
            this.heading = heading;
            this.arrived = arrived;
        }
    }

    /**
     * Advances one homing step toward a moving target point.
     *
     * @param turnStrength 0..1 where 1 snaps directly toward target.
     */
    public static Step step(Vec3 currentPos, Vec3 currentHeading, Vec3 targetPos, double speed, float turnStrength) {
        Vec3 toTarget = targetPos.m_82546_(currentPos);
        double dist = toTarget.m_82553_();
        // Within one step of the target, the point lands exactly on it and keeps its old heading,
        // so it never overshoots.
        if (dist <= speed) {
            return new Step(targetPos, currentHeading, true);
        }
        Vec3 desired = toTarget.m_82490_(1.0 / dist);
        // A heading of near-zero length is replaced by the direct direction.
        Vec3 current = currentHeading.m_82556_() > 0.01 ? currentHeading.m_82541_() : desired;
        // Mixes the old and direct directions linearly. Example: heading (1,0,0), direct direction
        // (0,0,1) and turnStrength 0.5 blend to (0.5,0,0.5), which normalises to about
        // (0.707,0,0.707).
        Vec3 blended = current.m_82490_(1.0 - turnStrength).m_82549_(desired.m_82490_(turnStrength));
        // If the two directions cancel out, for example when they are opposite at strength 0.5,
        // the step uses the direct direction.
        Vec3 heading = blended.m_82556_() > 0.0001 ? blended.m_82541_() : desired;
        return new Step(currentPos.m_82549_(heading.m_82490_(speed)), heading, false);
    }
}
