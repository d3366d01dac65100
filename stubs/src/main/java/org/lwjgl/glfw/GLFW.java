/* Stand-in for LWJGL 3 (not the library): org.lwjgl.glfw.GLFW, only the key and modifier constants this mod uses (values as in GLFW). */
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_MOD_ALT = 0x0004;

    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_DOWN = 264;
    public static final int GLFW_KEY_UP = 265;
    public static final int GLFW_KEY_PAGE_UP = 266;
    public static final int GLFW_KEY_PAGE_DOWN = 267;
    public static final int GLFW_KEY_KP_ENTER = 335;

    /**
     * Holds only these constants; LWJGL's GLFW class also carries the native glfw functions, none
     * of which exist here.
     */
    private GLFW() {}
}
