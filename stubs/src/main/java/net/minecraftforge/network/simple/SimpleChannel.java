/* Stand-in for Forge 47 (not Forge): net.minecraftforge.network.simple.SimpleChannel. Every message is encoded to a FriendlyByteBuf
 * (id as a VarInt, then the message's encoder) and decoded from it before anything else happens. S2C: to the local client
 * (LocalClient) the decoded copy goes to the handler; to any other player it is only decoded and counted. C2S (sendToServer): the
 * decoded copy goes to the handler with the local client's ServerPlayer as sender. A message arriving in a direction its
 * registration does not allow is dropped, as Forge rejects it. */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalClient;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private final ResourceLocation name;
    private final Map<Class<?>, Handler<?>> byClass = new HashMap<>();
    private final Map<Integer, Handler<?>> byIndex = new HashMap<>();

    private record Handler<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer,
                              Optional<NetworkDirection> direction) {}

    public SimpleChannel(ResourceLocation name, String version) {
        // The version is ignored, so nothing is compared when a player connects; a Forge channel
        // checks the peer's version against its accepted-version predicates.
        this.name = name;
    }

    public synchronized <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                                   Function<FriendlyByteBuf, MSG> decoder,
                                                   BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
                                                   Optional<NetworkDirection> networkDirection) {
        if (byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Message index " + index + " already registered on " + name);
        }
        Handler<MSG> h = new Handler<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, h);
        byClass.put(messageType, h);
    }

    /** To the players of the target (resolved on the current server). */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer player : target.players()) {
            Object decoded = transfer(message, NetworkDirection.PLAY_TO_CLIENT);
            if (decoded == null) continue;
            if (LocalClient.is(player)) {
                // The handler runs at once on the sending thread, before send returns; in Forge it
                // runs later on the receiver's network thread.
                handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
            } else {
                LocalClient.recordRemote(player, decoded);
            }
        }
    }

    /** From the local client to the server; dropped when there is no local client on a running server. */
    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = LocalClient.serverPlayer();
        Object decoded = transfer(message, NetworkDirection.PLAY_TO_SERVER);
        if (decoded == null) return;
        if (sender == null) {
            LOGGER.warn("Dropped {} on {}: no local client connected", message.getClass().getSimpleName(), name);
            return;
        }
        // This handler also runs at once on this thread; Forge would run it later on the server's
        // network thread.
        handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Encodes with the id, decodes by the id read back; null when the direction is not allowed. */
    @Nullable
    @SuppressWarnings("unchecked")
    private <MSG> Object transfer(MSG message, NetworkDirection direction) {
        Handler<MSG> h = (Handler<MSG>) byClass.get(message.getClass());
        if (h == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(h.index());
        h.encoder().accept(message, buf);
        int id = buf.m_130242_();
        Handler<?> receiver = byIndex.get(id);
        if (receiver.direction().isPresent() && receiver.direction().get() != direction) {
            LOGGER.warn("Rejected {} on {}: it may not travel {}", receiver.type().getSimpleName(), name, direction);
            return null;
        }
        return receiver.decoder().apply(buf);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void handle(Object decoded, NetworkEvent.Context ctx) {
        Handler<MSG> h = (Handler<MSG>) byClass.get(decoded.getClass());
        h.consumer().accept((MSG) decoded, () -> ctx);
    }
}
