/* Stand-in for Immersive Melodies (not the mod): immersive_melodies.client.gui.ImmersiveMelodiesScreen, the song-selection screen of a held instrument (only its class is recognised by name). */
package immersive_melodies.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ImmersiveMelodiesScreen extends Screen {
    public ImmersiveMelodiesScreen() {
        super(Component.m_237113_("Immersive Melodies"));
    }
}
