/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.sounds.SoundManager, only the members this mod calls. Played sounds are kept for the console, nothing is heard. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    /** play(SoundInstance) */
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
    }

    /** Host: every sound played so far, oldest first. */
    public List<SoundInstance> played() {
        return List.copyOf(played);
    }
}
