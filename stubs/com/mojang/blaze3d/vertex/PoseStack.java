// Stand-in for Minecraft's PoseStack (see README): only the members this mod calls; translate and scale, no rotation.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** Each pose is {translateX, translateY, translateZ, scaleX, scaleY, scaleZ}. */
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[]{0, 0, 0, 1, 1, 1});
    }

    public void m_85836_() {
        poses.push(poses.peek().clone());
    }

    public void m_85849_() {
        poses.pop();
    }

    public void m_252880_(float x, float y, float z) {
        float[] p = poses.peek();
        p[0] += x * p[3];
        p[1] += y * p[4];
        p[2] += z * p[5];
    }

    public void m_85841_(float x, float y, float z) {
        float[] p = poses.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    /** Stand-in helper: where a point of the current pose lands on the screen. */
    public float[] transform(float x, float y) {
        float[] p = poses.peek();
        return new float[]{p[0] + x * p[3], p[1] + y * p[4]};
    }
}
