// Stand-in for Blaze3D's RenderSystem (com.mojang.blaze3d.systems): GL calls are no-ops; matrices are real JOML objects.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};

    private RenderSystem() {}

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    /**
     * Returns a fresh copy of the stack's current top, so edits to the result are lost and no
     * applyModelViewMatrix call is needed, unlike the real method, which returns the matrix last
     * applied.
     */
    public static Matrix4f getModelViewMatrix() { return new Matrix4f(MODEL_VIEW); }
    public static Matrix4f getProjectionMatrix() { return PROJECTION; }
    public static void applyModelViewMatrix() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void setShaderTexture(int unit, Object texture) {}

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() { return SHADER_COLOR; }
    /**
     * Always true, while the real method checks that the calling thread is the render thread.
     */
    public static boolean isOnRenderThread() { return true; }
}
