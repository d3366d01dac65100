/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.sounds.SoundSource, the sound categories. */
package net.minecraft.sounds;

/**
 * Ordinals differ from Minecraft's, which lists ten categories with MUSIC between MASTER and
 * RECORDS.
 */
public enum SoundSource {
    MASTER,
    RECORDS,
    PLAYERS
}
