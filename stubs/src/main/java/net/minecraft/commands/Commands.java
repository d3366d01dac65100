/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.commands.Commands, the server's command tree: building it posts RegisterCommandsEvent (no vanilla
 * commands are registered); performPrefixedCommand runs a typed line and reports errors to the source as Minecraft does. */
package net.minecraft.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    public enum CommandSelection {
        ALL,
        DEDICATED
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Built by the server at each data-pack load (start and /reload): mods register their commands now. */
    public Commands(CommandSelection selection) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection));
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Host: runs a line typed by the source (a leading '/' is dropped); returns the command's result, 0 on failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(command, source), command);
    }

    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        // Forge posts a cancellable CommandEvent before executing, which lets mods veto or replace
        // the command; this stub posts none.
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(e.getRawMessage() instanceof Component c ? c : Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int j = Math.min(e.getInput().length(), e.getCursor());
                // Minecraft also makes this context line clickable, suggesting the typed command
                // again; here it has no click action.
                MutableComponent context = Component.m_237113_("").m_130940_(ChatFormatting.GRAY);
                if (j > 10) context.m_7220_(Component.m_237113_("..."));
                context.m_7220_(Component.m_237113_(e.getInput().substring(Math.max(0, j - 10), j)));
                if (j < e.getInput().length()) {
                    context.m_7220_(Component.m_237113_(e.getInput().substring(j))
                            .m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.UNDERLINE));
                }
                context.m_7220_(Component.m_237113_("<--[HERE]").m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.ITALIC));
                source.m_81352_(context);
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            // Minecraft shows the exception's message as hover text on this line; this stub does
            // not.
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
