/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.commands.CommandSourceStack, who runs a command (entity or console), where, with which permission level,
 * and where the feedback goes. */
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    /** Host: a player runs the command; feedback goes to the player's chat, the level is the server's operator level for it. */
    public static CommandSourceStack ofPlayer(ServerPlayer player) {
        // Minecraft sends success feedback to a player only while the sendCommandFeedback game
        // rule is on; this source accepts it always.
        CommandSource out = new CommandSource() {
            @Override
            public void m_213846_(Component message) {
                player.m_213846_(message);
            }

            @Override
            public boolean m_6102_() {
                return true;
            }
        };
        MinecraftServer server = player.m_20194_();
        return new CommandSourceStack(out, player.m_20182_(), player.m_284548_(), server.m_129944_(player.m_36316_()),
                player.m_7755_().getString(), player.m_5446_(), server, player);
    }

    /** Host: the server console (level 4, in the overworld at the origin). */
    public static CommandSourceStack console(MinecraftServer server, CommandSource output) {
        // Minecraft places the console at the overworld's spawn point rather than the origin.
        return new CommandSourceStack(output, new Vec3(0, 0, 0), server.m_129783_(), 4, "Server",
                Component.m_237113_("Server"), server, null);
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** getTextName */
    public String m_81368_() {
        return textName;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return worldPosition;
    }

    /** sendSuccess: to this source; with allowLogging also "[name: message]" to the other operators online and the log. */
    public void m_288197_(Supplier<Component> messageSupplier, boolean allowLogging) {
        boolean toSource = source.m_6999_();
        boolean toAdmins = allowLogging && source.m_6102_();
        if (!toSource && !toAdmins) return;
        Component message = messageSupplier.get();
        if (toSource) source.m_213846_(message);
        if (toAdmins) broadcastToAdmins(message);
    }

    /**
     * Minecraft sends this line to the other players only while sendCommandFeedback is on, and
     * logs it only while logAdminCommands is on; this stub checks neither game rule.
     */
    private void broadcastToAdmins(Component message) {
        Component line = Component.m_237113_("[" + textName + ": ").m_7220_(message).m_7220_(Component.m_237113_("]"))
                .m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p != entity && server.m_129944_(p.m_36316_()) >= 2) p.m_213846_(line);
        }
        LOGGER.info("[{}: {}]", textName, message.getString());
    }

    /** sendFailure: in red, to this source. */
    public void m_81352_(Component message) {
        if (source.m_7028_()) {
            source.m_213846_(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }

    /** getOnlinePlayerNames */
    @Override
    public Collection<String> m_5982_() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) names.add(p.m_7755_().getString());
        return names;
    }
}
