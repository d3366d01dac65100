/* Stand-in for Immersive Melodies (not the mod): immersive_melodies.network.c2s.NoteBroadcastRequest, the serverbound free-play note; handle(Player) runs on the server for each note. */
package immersive_melodies.network.c2s;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class NoteBroadcastRequest {
    /** Semitone of the note, 0..24 (12 is the base pitch). */
    private final int note;
    /** Velocity 0..127. */
    private final int velocity;

    public NoteBroadcastRequest(int note, int velocity) {
        this.note = note;
        this.velocity = velocity;
    }

    /** Server side: the note is broadcast to the players around the sender (the sender heard it already). */
    public void handle(Player player) {
        float pitch = (float) Math.pow(2.0, (note - 12) / 12.0);
        player.m_9236_().m_6263_(player, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                SoundEvents.f_12216_.m_203334_(), SoundSource.RECORDS, velocity / 127.0f, pitch);
    }
}
