/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.TagsUpdatedEvent (posted after tags are (re)bound). */
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    public enum UpdateCause { SERVER_DATA_LOAD }

    /**
     * The cause is discarded, while Forge keeps it.
     */
    public TagsUpdatedEvent(UpdateCause updateCause) {
    }
}
