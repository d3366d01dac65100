/* Stand-in for Immersive Melodies (not the mod): immersive_melodies.client.gui.ImmersiveMelodiesFreePlayingScreen, the free-play screen of a held instrument (only its class is recognised by name). */
package immersive_melodies.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ImmersiveMelodiesFreePlayingScreen extends Screen {
    public ImmersiveMelodiesFreePlayingScreen() {
        super(Component.m_237113_("Free Play"));
    }
}
