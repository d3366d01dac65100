/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.ResourceLocationException, thrown for an invalid resource location. */
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
