/* Stand-in for Immersive Melodies (not the mod): its mod id and the instrument items it registers, only what this mod and the console host use. */
package immersive_melodies;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import immersive_melodies.item.InstrumentItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ImmersiveMelodies {
    public static final String MOD_ID = "immersive_melodies";

    private static final Map<ResourceLocation, Item> ITEMS = new LinkedHashMap<>();

    static {
        for (String path : new String[] {"flute", "lute", "piano", "vielle", "didgeridoo", "bagpipe", "trumpet",
                "tiny_drum", "triangle", "handpan", "ender_bass"}) {
            ITEMS.put(new ResourceLocation(MOD_ID, path), new InstrumentItem(new Item.Properties().m_41487_(1)));
        }
    }

    private ImmersiveMelodies() {}

    /** Host-only: the instrument items by id, in registration order (what the item registry gets when the mod is loaded). */
    public static Map<ResourceLocation, Item> itemsById() {
        return Collections.unmodifiableMap(ITEMS);
    }
}
