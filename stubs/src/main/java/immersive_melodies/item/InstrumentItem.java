/* Stand-in for Immersive Melodies (not the mod): immersive_melodies.item.InstrumentItem, a mobile instrument whose stack keeps the "playing" flag while it autoplays a song. */
package immersive_melodies.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class InstrumentItem extends Item {
    /** Boolean NBT key set while the held instrument autoplays the selected melody. */
    public static final String PLAYING = "playing";

    public InstrumentItem(Properties properties) {
        super(properties);
    }

    /** Starts (a melody was chosen on the song screen) or stops the autoplay of this stack. */
    public static void setPlaying(ItemStack stack, boolean playing) {
        stack.m_41784_().m_128379_(PLAYING, playing);
    }
}
