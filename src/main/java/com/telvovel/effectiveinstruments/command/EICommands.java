/*
 * Registers one command tree. Five subtrees come from PerformanceCommands. The spells branch, open
 * only at permission level 2, routes to SpellDiagnostics for a catalog summary, a paged catalog
 * list, or one entity's diagnosis.
 */
package com.telvovel.effectiveinstruments.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.performer.PerformerTier;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** The root {@code /effectiveinstruments} command: the performance subtrees and the spell diagnostics. */
public final class EICommands {

    private EICommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("effectiveinstruments")
                .then(PerformanceCommands.aura())
                .then(PerformanceCommands.mapping())
                .then(PerformanceCommands.resetMappings())
                .then(PerformanceCommands.bard())
                .then(PerformanceCommands.data())
                .then(spells()));
    }

    /**
     * A bare spells gives the summary, and list without a page shows page 1. The page argument
     * rejects values below 1 before anything runs, so SpellDiagnostics only sees pages of 1 or
     * more.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> spells() {
        return Commands.m_82127_("spells")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> SpellDiagnostics.runCatalogSummary(ctx.getSource()))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> SpellDiagnostics.runCatalogList(ctx.getSource(), 1))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> SpellDiagnostics.runCatalogList(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "page")))))
                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                        .executes(ctx -> diagnose(ctx.getSource(), EntityArgument.m_91452_(ctx, "entity"))));
    }

    /**
     * Players get the player diagnosis. Any other entity must be living and wrap as a STATIONARY
     * performer; otherwise the source gets the not-performer failure and the command returns 0. A
     * return of 1 marks success.
     */
    private static int diagnose(CommandSourceStack source, Entity entity) {
        if (entity instanceof ServerPlayer player) {
            SpellDiagnostics.diagnosePlayer(source, player);
            return 1;
        }
        Optional<IAuraPerformer> perf = entity instanceof LivingEntity living
                ? PerformerRegistry.wrap(living, PerformerTier.STATIONARY) : Optional.empty();
        if (perf.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.bard.not_performer"));
            return 0;
        }
        SpellDiagnostics.diagnosePerformer(source, perf.get());
        return 1;
    }
}
