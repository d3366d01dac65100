/* Stand-in for Genshin Instruments (not the mod): com.cstav.genshinstrument.client.gui.screen.instrument.partial.InstrumentScreen, the base of every instrument screen (Even More Instruments' screens extend it too); a plain screen the console shows on the local client. */
package com.cstav.genshinstrument.client.gui.screen.instrument.partial;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InstrumentScreen extends Screen {

    public InstrumentScreen(Component title) {
        super(title);
    }
}
