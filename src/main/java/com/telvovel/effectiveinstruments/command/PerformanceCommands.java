/*
 * Builds the command trees for player aura choice, companion (bard) control, operator mapping
 * edits, mapping-table resets and a data summary. Each subcommand is a static handler that returns
 * 1 when it acts and 0 when it refuses or fails. Mapping edits are drafts held in one shared
 * in-memory map, keyed per command source. Edit seeds a draft from the current table, default,
 * allow and disallow replace it, preview validates it through MappingAssembler, and apply writes
 * it into WorldMappingOverrides and then rebuilds AuraRegistry. Remove, undo, reset confirm and
 * reset restore also change stored data and then rebuild the registry, so the mapping tables pick
 * up the change.
 */
package com.telvovel.effectiveinstruments.command;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.AuraSchema;
import com.telvovel.effectiveinstruments.aura.AuraSelections;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.InstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.MappingAssembler;
import com.telvovel.effectiveinstruments.aura.MappingTable;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.SelectionMode;
import com.telvovel.effectiveinstruments.aura.SelectionRules;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.data.AuraDataSources;
import com.telvovel.effectiveinstruments.data.WorldMappingOverrides;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.InstrumentEligibility;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.performer.PerformerTier;
import com.telvovel.effectiveinstruments.performer.ai.CompanionSettings;
import com.telvovel.effectiveinstruments.performer.ai.PlayInstrumentGoal;
import com.telvovel.effectiveinstruments.util.ConfigIO;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The performance command family: the {@code aura}, {@code bard}, {@code mapping},
 * {@code reset-mappings} and {@code data} subcommands.
 *
 * <p>Every button a command renders runs a plain {@code /effectiveinstruments …}
 * line, so clicks and typed commands agree.</p>
 */
public final class PerformanceCommands {

    /** A staged mapping edit: committed to the override file only by apply. */
    private record Staged(BuffTier tier, String instrument, String defaultId, List<String> allowed) {}
    /**
     * Holds at most one draft per key(source). A new edit overwrites the caller's earlier draft,
     * and apply or discard removes it. Drafts live only in this map and are never written anywhere
     * until apply succeeds, so they do not outlast the server process.
     */
    private static final Map<String, Staged> STAGED = new HashMap<>();

    private PerformanceCommands() {}

    // ---------- aura (player self-service) ----------

    public static LiteralArgumentBuilder<CommandSourceStack> aura() {
        // The bare command inspects and the children choose. Brigadier prefers a matching literal
        // child over an argument, so typing default or off selects those modes and never an
        // explicit preset with that id. Only the word form builds an EXPLICIT choice.
        return Commands.m_82127_("aura")
                .requires(s -> s.m_6761_(0))
                .executes(ctx -> auraInspect(ctx.getSource()))
                .then(Commands.m_82127_("default").executes(ctx -> auraChoose(ctx.getSource(), AuraSelections.Choice.DEFAULT)))
                .then(Commands.m_82127_("off").executes(ctx -> auraChoose(ctx.getSource(), AuraSelections.Choice.OFF)))
                .then(Commands.m_82129_("aura", StringArgumentType.word())
                        .suggests(PerformanceCommands::suggestHeldAuras)
                        .executes(ctx -> auraChoose(ctx.getSource(),
                                AuraSelections.Choice.explicit(StringArgumentType.getString(ctx, "aura")))));
    }

    /** What the player is setting an aura on: a stand-performed instrument or a mobile one. */
    private record Held(ResourceLocation instrument, BuffTier tier) {}

    /**
     * Finds the instrument the player is setting an aura for. An open stationary session wins
     * outright. Otherwise the stacks from the player's m_6167_ are scanned in order and the first
     * qualifying one is returned. Within one stack, a mobile mapping is checked before stationary
     * eligibility, so an item that has both is treated as MOBILE. Returns null when nothing
     * qualifies, and every caller then reports no_instrument.
     */
    @Nullable
    private static Held held(ServerPlayer player) {
        AuraManager.PlayerAuraState state = AuraManager.getState(player.m_20148_());
        // A session whose instrument is not open does not count, and the method falls through to
        // the item scan.
        if (state != null && state.getSession() != null && state.isInstrumentOpen()) {
            return new Held(state.getSession().instrumentId(), BuffTier.STATIONARY);
        }
        for (ItemStack stack : player.m_6167_()) {
            // Empty stacks and items with no registry key are skipped, because neither can be
            // looked up in the mapping tables.
            if (stack.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null) continue;
            if (MobileInstrumentAuraMapping.hasMapping(id)) {
                return new Held(id, BuffTier.MOBILE);
            }
            if (InstrumentEligibility.isStationaryInstrument(stack, id)) {
                return new Held(id, BuffTier.STATIONARY);
            }
        }
        return null;
    }

    /**
     * Read-only view of the player's selection. It reads the stored choice for this player, tier
     * and instrument, resolves it to an outcome, and prints a header, the current mode, the
     * resolved aura and the reason. After that comes a row of clickable choices and, when the
     * table has no row for the instrument, a no-mapping note. A null resolved aura is shown as a
     * dash.
     */
    private static int auraInspect(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Run as a player holding an instrument."));
            return 0;
        }
        Held held = held(player);
        if (held == null) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.aura.no_instrument"));
            return 0;
        }
        AuraSelections selections = AuraSelections.get(player.m_20194_());
        AuraSelections.Choice choice = selections.get(player.m_20148_(), held.tier(), held.instrument());
        // The stored choice and the resolved aura can differ: resolveChoice returns the aura that
        // actually applies together with a reason, and the reason's enum name is lowercased for
        // display.
        SelectionRules.Outcome outcome = AuraRegistry.resolveChoice(held.tier(), held.instrument(), choice);

        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.aura.header",
                held.instrument().toString(), tierName(held.tier())).m_130940_(ChatFormatting.GOLD), false);
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.aura.current",
                choice.mode().serializedName(), outcome.auraId() == null ? "—" : outcome.auraId(),
                outcome.reason().name().toLowerCase(Locale.ROOT)).m_130940_(ChatFormatting.GRAY), false);

        MutableComponent line = Component.m_237113_("");
        line.m_7220_(clickable("[Default]", "/effectiveinstruments aura default", ChatFormatting.YELLOW));
        line.m_7220_(Component.m_237113_(" "));
        line.m_7220_(clickable("[Off]", "/effectiveinstruments aura off", ChatFormatting.WHITE));
        // One button per preset allowed for this instrument. Offensive presets get a down marker
        // and red, the rest an up marker and green. Each button runs the same aura command a
        // player would type, so clicking goes through auraChoose and its checks.
        for (AuraPreset preset : AuraRegistry.allowedPresets(held.tier(),
                table(held.tier()).view(held.instrument()))) {
            line.m_7220_(Component.m_237113_(" "));
            line.m_7220_(clickable("[" + (preset.isOffensive() ? "▼ " : "▲ ") + preset.displayName().getString() + "]",
                    "/effectiveinstruments aura " + preset.id(),
                    preset.isOffensive() ? ChatFormatting.RED : ChatFormatting.GREEN));
        }
        source.m_288197_(() -> line, false);

        // This check is independent of the button row, so the note is printed after the buttons
        // whenever the table has no entry for the held instrument.
        if (table(held.tier()).get(held.instrument()) == null) {
            source.m_288197_(() -> Component.m_237115_("selector.effectiveinstruments.reason.no_mapping")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        return 1;
    }

    /**
     * Stores a new choice for the instrument the player holds. The reply is rebuilt from what was
     * stored, not from the request.
     */
    private static int auraChoose(CommandSourceStack source, AuraSelections.Choice choice) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Run as a player holding an instrument."));
            return 0;
        }
        Held held = held(player);
        if (held == null) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.aura.no_instrument"));
            return 0;
        }
        // Only EXPLICIT choices are checked against the instrument's allowed presets. DEFAULT and
        // OFF are always passed on.
        if (choice.mode() == SelectionMode.EXPLICIT
                && !accepts(held.tier(), held.instrument(), choice.auraId())) {
            source.m_81352_(Component.m_237110_("command.effectiveinstruments.aura.not_allowed",
                    choice.auraId(), held.instrument().toString()));
            return 0;
        }
        // Mobile instruments go through the compat handler, stationary ones through the aura manager.
        if (held.tier() == BuffTier.MOBILE) {
            ImmersiveMelodiesAuraHandler.selectMobile(player, held.instrument(), choice);
        } else {
            AuraManager.selectStationary(player, held.instrument(), choice);
        }
        // Re-reads the selection after the tier handler ran and resolves it again, so the
        // confirmation shows the aura that now applies, for example the table default when DEFAULT
        // was chosen.
        SelectionRules.Outcome outcome = AuraRegistry.resolveChoice(held.tier(), held.instrument(),
                AuraSelections.get(player.m_20194_()).get(player.m_20148_(), held.tier(), held.instrument()));
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.aura.chosen",
                choice.mode().serializedName(), outcome.auraId() == null ? "—" : outcome.auraId()), false);
        return 1;
    }

    // ---------- mapping ----------

    public static LiteralArgumentBuilder<CommandSourceStack> mapping() {
        // Operator tree at permission level 2. Inspect, edit, remove and export take a tier
        // literal (stationary or mobile), and all but export then take an instrument id, as in
        // "mapping edit mobile <id>". Default, allow, disallow, preview, apply and discard take no
        // tier because they act on the caller's draft, which already records its tier.
        LiteralArgumentBuilder<CommandSourceStack> inspect = Commands.m_82127_("inspect");
        LiteralArgumentBuilder<CommandSourceStack> edit = Commands.m_82127_("edit");
        LiteralArgumentBuilder<CommandSourceStack> remove = Commands.m_82127_("remove");
        LiteralArgumentBuilder<CommandSourceStack> export = Commands.m_82127_("export");

        // The lambdas capture the loop variable, so each registered branch is bound to its own
        // tier.
        for (BuffTier tier : BuffTier.values()) {
            // Instrument ids are offered as suggestions from the tier's table.
            inspect.then(Commands.m_82127_(tierName(tier)).then(instrumentArg(tier)
                    .executes(ctx -> mappingInspect(ctx.getSource(), tier,
                            ResourceLocationArgument.m_107011_(ctx, "instrument")))));
            edit.then(Commands.m_82127_(tierName(tier)).then(instrumentArg(tier)
                    .executes(ctx -> mappingEdit(ctx.getSource(), tier,
                            ResourceLocationArgument.m_107011_(ctx, "instrument")))));
            remove.then(Commands.m_82127_(tierName(tier)).then(instrumentArg(tier)
                    .executes(ctx -> mappingRemove(ctx.getSource(), tier,
                            ResourceLocationArgument.m_107011_(ctx, "instrument")))));
            // Export acts on a whole tier table, so it has no instrument argument.
            export.then(Commands.m_82127_(tierName(tier))
                    .executes(ctx -> mappingExport(ctx.getSource(), tier)));
        }

        return Commands.m_82127_("mapping")
                .requires(s -> s.m_6761_(2))
                .then(inspect)
                .then(edit)
                .then(Commands.m_82127_("default").then(Commands.m_82129_("aura", StringArgumentType.word())
                        .suggests(PerformanceCommands::suggestStagedAuras)
                        .executes(ctx -> mappingDefault(ctx.getSource(), StringArgumentType.getString(ctx, "aura")))))
                .then(Commands.m_82127_("allow").then(Commands.m_82129_("aura", StringArgumentType.word())
                        .suggests(PerformanceCommands::suggestStagedAuras)
                        .executes(ctx -> mappingAllow(ctx.getSource(), StringArgumentType.getString(ctx, "aura"), true))))
                .then(Commands.m_82127_("disallow").then(Commands.m_82129_("aura", StringArgumentType.word())
                        .suggests(PerformanceCommands::suggestStagedAuras)
                        .executes(ctx -> mappingAllow(ctx.getSource(), StringArgumentType.getString(ctx, "aura"), false))))
                .then(Commands.m_82127_("preview").executes(ctx -> mappingPreview(ctx.getSource())))
                .then(Commands.m_82127_("apply").executes(ctx -> mappingApply(ctx.getSource())))
                .then(Commands.m_82127_("discard").executes(ctx -> {
                    // Discard does not go through editsAllowed and reports success even when the
                    // caller had no draft.
                    STAGED.remove(key(ctx.getSource()));
                    ctx.getSource().m_288197_(() -> Component.m_237115_("command.effectiveinstruments.mapping.discarded"), false);
                    return 1;
                }))
                .then(remove)
                .then(Commands.m_82127_("undo").executes(ctx -> mappingUndo(ctx.getSource())))
                .then(export);
    }

    /**
     * Suggestions are read from the tier's current table each time they are requested, but any
     * resource location parses. An unmapped instrument can therefore still be inspected or edited,
     * and edit then starts from an empty draft.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> instrumentArg(BuffTier tier) {
        return Commands.m_82129_("instrument", ResourceLocationArgument.m_106984_())
                .suggests((ctx, b) -> SharedSuggestionProvider.m_82926_(instrumentKeys(tier), b));
    }

    /**
     * Read-only, so it skips editsAllowed. It prints the assembled entry (default, allowed list
     * and source label), then separately the raw operator override row, if any, so the operator
     * can compare the stored row with the result that was built from it.
     */
    private static int mappingInspect(CommandSourceStack source, BuffTier tier, ResourceLocation instrument) {
        MappingAssembler.Entry entry = table(tier).get(instrument);
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.mapping.header",
                instrument.toString(), tierName(tier)).m_130940_(ChatFormatting.GOLD), false);
        if (entry == null) {
            source.m_288197_(() -> Component.m_237115_("command.effectiveinstruments.mapping.unmapped")
                    .m_130940_(ChatFormatting.GRAY), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("default=" + entry.defaultId()
                    + " allowed=" + entry.allowed()), false);
            source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.mapping.source",
                    entry.source()).m_130940_(ChatFormatting.GRAY), false);
        }
        JsonObject override = WorldMappingOverrides.row(tier, instrument.toString());
        if (override != null) {
            source.m_288197_(() -> Component.m_237113_("operator row: " + override)
                    .m_130940_(ChatFormatting.DARK_AQUA), false);
        }
        return 1;
    }

    /**
     * Gate for every command that changes mapping data. The setting is read through
     * EIServerConfig.safe with TRUE passed as its fallback argument, and a refusal is reported
     * here so callers only need to return 0.
     */
    private static boolean editsAllowed(CommandSourceStack source) {
        if (EIServerConfig.safe(EIServerConfig.ALLOW_OPERATOR_MAPPING_EDITS, Boolean.TRUE)) return true;
        source.m_81352_(Component.m_237115_("command.effectiveinstruments.mapping.locked"));
        return false;
    }

    /**
     * Starts or restarts the caller's draft. An existing entry is copied, and its allowed list
     * goes into a new ArrayList so later draft edits cannot touch the table's list. An unmapped
     * instrument gets an empty default and an empty list, which validate rejects until a default
     * is set. The result of the final preview becomes the command's result.
     */
    private static int mappingEdit(CommandSourceStack source, BuffTier tier, ResourceLocation instrument) {
        if (!editsAllowed(source)) return 0;
        MappingAssembler.Entry existing = table(tier).get(instrument);
        Staged staged = existing == null
                ? new Staged(tier, instrument.toString(), "", new ArrayList<>())
                : new Staged(tier, instrument.toString(), existing.defaultId(),
                        new ArrayList<>(existing.allowed()));
        STAGED.put(key(source), staged);
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.mapping.editing",
                instrument.toString(), tierName(tier)), false);
        return mappingPreview(source);
    }

    /**
     * Returns the caller's draft, or null after reporting no_edit. Callers check this before
     * editsAllowed, so a caller with no draft sees no_edit even when edits are locked.
     */
    @Nullable
    private static Staged staged(CommandSourceStack source) {
        Staged staged = STAGED.get(key(source));
        if (staged == null) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.mapping.no_edit"));
        }
        return staged;
    }

    /**
     * Sets the default and moves it to the front of the allowed list; the old default stays
     * allowed. Example: allowed [a, b, c], default c gives [c, a, b]. A new aura d gives [d, a, b,
     * c]. The record is replaced in the map rather than changed in place.
     */
    private static int mappingDefault(CommandSourceStack source, String aura) {
        Staged staged = staged(source);
        if (staged == null || !editsAllowed(source)) return 0;
        List<String> allowed = new ArrayList<>(staged.allowed());
        allowed.remove(aura);
        allowed.add(0, aura);
        STAGED.put(key(source), new Staged(staged.tier(), staged.instrument(), aura, allowed));
        return mappingPreview(source);
    }

    /**
     * Allow appends the id if it is absent, so repeats never duplicate it. Disallow removes it,
     * and removing an id that is not listed is a no-op that still re-stages the draft and previews
     * it.
     */
    private static int mappingAllow(CommandSourceStack source, String aura, boolean allow) {
        Staged staged = staged(source);
        if (staged == null || !editsAllowed(source)) return 0;
        List<String> allowed = new ArrayList<>(staged.allowed());
        if (allow) {
            if (!allowed.contains(aura)) allowed.add(aura);
        } else {
            // The current default cannot be disallowed. The operator must pick another default
            // first, which keeps the default inside the allowed list.
            if (aura.equals(staged.defaultId())) {
                source.m_81352_(Component.m_237115_("command.effectiveinstruments.mapping.default_required"));
                return 0;
            }
            allowed.remove(aura);
        }
        STAGED.put(key(source), new Staged(staged.tier(), staged.instrument(), staged.defaultId(), allowed));
        return mappingPreview(source);
    }

    /**
     * Returns the draft's problems, with an empty list meaning it can be applied. A missing
     * default short-circuits with a single message. Otherwise the draft is run as one row through
     * the same MappingAssembler.apply used for loaded rows, into a throwaway accumulator map, and
     * only the report's problems are kept.
     */
    private static List<String> validate(Staged staged) {
        List<String> problems = new ArrayList<>();
        if (staged.defaultId().isEmpty()) {
            problems.add("no default aura set");
            return problems;
        }
        MappingAssembler.Report report = new MappingAssembler.Report();
        Map<String, MappingAssembler.Entry> acc = new LinkedHashMap<>();
        // The support lookup gives null for an id with no known preset source, and otherwise
        // whether that preset supports the draft's tier. This lets the assembler tell an unknown
        // id from an unsupported one.
        MappingAssembler.apply(acc,
                List.of(new MappingAssembler.Row(staged.instrument(), staged.defaultId(), staged.allowed(), false)),
                "operator override", MappingAssembler.LegacyPolicy.NONE,
                id -> AuraRegistry.getSourceById(id).map(p -> p.supports(staged.tier())).orElse(null),
                tierName(staged.tier()), report);
        problems.addAll(report.problems);
        return problems;
    }

    /** The preview block: current → staged → problems → apply/discard buttons. */
    private static int mappingPreview(CommandSourceStack source) {
        Staged staged = staged(source);
        if (staged == null) return 0;
        // The draft stores the instrument as the string form of a parsed resource location, so
        // parsing it again here gives the same id.
        MappingAssembler.Entry current = table(staged.tier()).get(new ResourceLocation(staged.instrument()));
        source.m_288197_(() -> Component.m_237113_("current: " + (current == null ? "(unmapped)"
                : current.defaultId() + " " + current.allowed() + "  [" + current.source() + "]"))
                .m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("staged:  " + staged.defaultId() + " " + staged.allowed())
                .m_130940_(ChatFormatting.AQUA), false);

        // The apply and discard buttons appear only for a valid draft. Otherwise each problem is
        // listed, and apply would refuse for the same reasons.
        List<String> problems = validate(staged);
        if (problems.isEmpty()) {
            source.m_288197_(() -> clickable("[apply]", "/effectiveinstruments mapping apply", ChatFormatting.GREEN)
                    .m_7220_(Component.m_237113_(" "))
                    .m_7220_(clickable("[discard]", "/effectiveinstruments mapping discard", ChatFormatting.GRAY)), false);
        } else {
            for (String problem : problems) source.m_81352_(Component.m_237113_("  " + problem));
        }
        return problems.isEmpty() ? 1 : 0;
    }

    /**
     * Commits the caller's draft. Validation runs again, so what is written is checked against the
     * presets as they are at apply time, not at preview time.
     */
    private static int mappingApply(CommandSourceStack source) {
        Staged staged = staged(source);
        if (staged == null || !editsAllowed(source)) return 0;
        List<String> problems = validate(staged);
        if (!problems.isEmpty()) {
            for (String problem : problems) source.m_81352_(Component.m_237113_("  " + problem));
            return 0;
        }
        // The row has the same shape export writes: {"default": id, "allowed": [ids…]}.
        JsonObject row = new JsonObject();
        row.addProperty("default", staged.defaultId());
        JsonArray allowed = new JsonArray();
        for (String id : staged.allowed()) allowed.add(id);
        row.add("allowed", allowed);
        try {
            // The last argument is the same m_81368_ value of the source that key() falls back to.
            WorldMappingOverrides.put(staged.tier(), staged.instrument(), row, source.m_81368_());
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Could not save the override: " + e.getMessage()));
            return 0;
        }
        // The draft is dropped only after a successful save, so a failed write leaves it in place
        // to retry. The rebuild then makes the tables include the new override row.
        STAGED.remove(key(source));
        AuraRegistry.rebuild(AuraRegistry.ChangeReason.RELOAD);
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.mapping.applied",
                staged.instrument(), tierName(staged.tier())).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Acts only on operator override rows. The existence check reads WorldMappingOverrides, not
     * the assembled table, so entries that come only from other sources are refused with
     * no_override. The row is then put as null and the registry rebuilt.
     */
    private static int mappingRemove(CommandSourceStack source, BuffTier tier, ResourceLocation instrument) {
        if (!editsAllowed(source)) return 0;
        if (WorldMappingOverrides.row(tier, instrument.toString()) == null) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.mapping.no_override"));
            return 0;
        }
        try {
            WorldMappingOverrides.put(tier, instrument.toString(), null, source.m_81368_());
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Could not save: " + e.getMessage()));
            return 0;
        }
        AuraRegistry.rebuild(AuraRegistry.ChangeReason.RELOAD);
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.mapping.removed",
                instrument.toString()), true);
        return 1;
    }

    /**
     * The undo call takes no caller key, so it acts on the override store's shared history and not
     * on one operator's edits. False means there is nothing to undo. A save error is reported and
     * no rebuild happens.
     */
    private static int mappingUndo(CommandSourceStack source) {
        if (!editsAllowed(source)) return 0;
        try {
            if (!WorldMappingOverrides.undo()) {
                source.m_81352_(Component.m_237115_("command.effectiveinstruments.mapping.nothing_to_undo"));
                return 0;
            }
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Could not save: " + e.getMessage()));
            return 0;
        }
        AuraRegistry.rebuild(AuraRegistry.ChangeReason.RELOAD);
        source.m_288197_(() -> Component.m_237115_("command.effectiveinstruments.mapping.undone"), true);
        return 1;
    }

    /** Writes the tier's mapping table as a datapack-style JSON document into the world's export folder. */
    private static int mappingExport(CommandSourceStack source, BuffTier tier) {
        // Each instrument id becomes a top-level property holding default and allowed, beside
        // schemaVersion and the _comment hint. The entry's source label is not written.
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", AuraSchema.MAPPING_VERSION);
        root.addProperty("_comment", "Exported by /effectiveinstruments mapping export. "
                + "Place in data/<namespace>/effectiveinstruments/aura/" + kindDir(tier) + "/< file>.json");
        // Iterates the assembled table, so every current entry is exported whatever source it came
        // from.
        for (Map.Entry<ResourceLocation, MappingAssembler.Entry> e : table(tier).entries().entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("default", e.getValue().defaultId());
            JsonArray allowed = new JsonArray();
            for (String a : e.getValue().allowed()) allowed.add(a);
            row.add("allowed", allowed);
            root.add(e.getKey().toString(), row);
        }
        // The target is effectiveinstruments/export/<kind>.json under the path the server gives
        // for the LevelResource used here, for example export/mobile_instrument_map.json. A second
        // export of the same tier overwrites the first.
        Path file = source.m_81377_().m_129843_(LevelResource.f_78182_)
                .resolve("effectiveinstruments").resolve("export").resolve(kindDir(tier) + ".json");
        try {
            Files.createDirectories(file.getParent());
            ConfigIO.writeAtomically(file, new GsonBuilder()
                    .setPrettyPrinting().disableHtmlEscaping().create().toJson(root));
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Export failed: " + e.getMessage()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.mapping.exported",
                file.toString()), false);
        return 1;
    }

    // ---------- reset-mappings (stationary + mobile) ----------

    public static LiteralArgumentBuilder<CommandSourceStack> resetMappings() {
        // Permission level 2. For each tier, the bare tier literal and preview both preview, while
        // confirm and restore change files and rebuild.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("reset-mappings")
                .requires(s -> s.m_6761_(2))
                // Bare command previews the stationary table.
                .executes(ctx -> resetPreview(ctx.getSource(), BuffTier.STATIONARY));
        for (BuffTier tier : BuffTier.values()) {
            root.then(Commands.m_82127_(tierName(tier))
                    .executes(ctx -> resetPreview(ctx.getSource(), tier))
                    .then(Commands.m_82127_("preview").executes(ctx -> resetPreview(ctx.getSource(), tier)))
                    .then(Commands.m_82127_("confirm").executes(ctx -> resetConfirm(ctx.getSource(), tier)))
                    .then(Commands.m_82127_("restore").executes(ctx -> resetRestore(ctx.getSource(), tier))));
        }
        return root;
    }

    /**
     * Read-only. The preview lines come from the table, which is given the same known-or-supported
     * lookup that validate uses, and the confirm button runs the tier's confirm command.
     */
    private static int resetPreview(CommandSourceStack source, BuffTier tier) {
        MappingTable table = table(tier);
        // Show what a reset of the config file would change before anything is removed.
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.reset.preview",
                table.configFile().toString()).m_130940_(ChatFormatting.GOLD), false);
        for (String line : table.previewConfigReset(
                id -> AuraRegistry.getSourceById(id).map(p -> p.supports(tier)).orElse(null))) {
            source.m_288197_(() -> Component.m_237113_("  " + line), false);
        }
        source.m_288197_(() -> clickable("[confirm]", "/effectiveinstruments reset-mappings "
                + tierName(tier) + " confirm", ChatFormatting.RED), false);
        return 1;
    }

    /**
     * An empty Optional from backupAndRemoveConfig means there was nothing to reset. It is
     * reported as a failure without a rebuild. Otherwise the registry is rebuilt and the backup's
     * file name is shown, which tells the operator what restore will bring back.
     */
    private static int resetConfirm(CommandSourceStack source, BuffTier tier) {
        try {
            Optional<Path> backup = table(tier).backupAndRemoveConfig();
            if (backup.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.effectiveinstruments.reset.nothing"));
                return 0;
            }
            AuraRegistry.rebuild(AuraRegistry.ChangeReason.RELOAD);
            source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.reset.done",
                    backup.get().getFileName().toString()).m_130940_(ChatFormatting.GREEN), true);
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Reset failed: " + e.getMessage()));
            return 0;
        }
        return 1;
    }

    /**
     * Mirrors resetConfirm. An empty Optional means no backup exists; otherwise the registry is
     * rebuilt and the restored file's name is shown.
     */
    private static int resetRestore(CommandSourceStack source, BuffTier tier) {
        try {
            Optional<Path> restored = table(tier).restoreLatestBackup();
            if (restored.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.effectiveinstruments.reset.no_backup"));
                return 0;
            }
            AuraRegistry.rebuild(AuraRegistry.ChangeReason.RELOAD);
            source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.reset.restored",
                    restored.get().getFileName().toString()).m_130940_(ChatFormatting.GREEN), true);
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Restore failed: " + e.getMessage()));
            return 0;
        }
        return 1;
    }

    // ---------- bard (companion controls) ----------

    public static LiteralArgumentBuilder<CommandSourceStack> bard() {
        // Open at permission level 0. Mode, play and aura call mayControl, while the bare entity
        // form and info only need performerOf, so any source can read a performer's info.
        return Commands.m_82127_("bard")
                .requires(s -> s.m_6761_(0))
                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                        .executes(ctx -> bardInfo(ctx.getSource(), EntityArgument.m_91452_(ctx, "entity")))
                        .then(Commands.m_82127_("info")
                                .executes(ctx -> bardInfo(ctx.getSource(), EntityArgument.m_91452_(ctx, "entity"))))
                        .then(Commands.m_82127_("mode")
                                .then(Commands.m_82127_("automatic").executes(ctx -> bardMode(ctx.getSource(),
                                        EntityArgument.m_91452_(ctx, "entity"), CompanionSettings.Mode.AUTOMATIC)))
                                .then(Commands.m_82127_("quiet").executes(ctx -> bardMode(ctx.getSource(),
                                        EntityArgument.m_91452_(ctx, "entity"), CompanionSettings.Mode.QUIET))))
                        .then(Commands.m_82127_("play").executes(ctx -> bardPlay(ctx.getSource(),
                                EntityArgument.m_91452_(ctx, "entity"))))
                        .then(Commands.m_82127_("aura")
                                .then(Commands.m_82127_("default").executes(ctx -> bardAura(ctx.getSource(),
                                        EntityArgument.m_91452_(ctx, "entity"), AuraSelections.Choice.DEFAULT)))
                                .then(Commands.m_82127_("off").executes(ctx -> bardAura(ctx.getSource(),
                                        EntityArgument.m_91452_(ctx, "entity"), AuraSelections.Choice.OFF)))
                                .then(Commands.m_82129_("aura", StringArgumentType.word())
                                        .suggests(PerformanceCommands::suggestAllAuras)
                                        .executes(ctx -> bardAura(ctx.getSource(),
                                                EntityArgument.m_91452_(ctx, "entity"),
                                                AuraSelections.Choice.explicit(StringArgumentType.getString(ctx, "aura")))))));
    }

    /**
     * Checks in order: the feature toggle (read with TRUE passed as fallback), then a level-2
     * source, which may control any performer, then a player source whose UUID equals the resolved
     * owner. Any other source fails with ownerless when no owner resolves and not_owner otherwise.
     * This includes a non-player source below level 2.
     */
    private static boolean mayControl(CommandSourceStack source, LivingEntity npc) {
        if (!EIServerConfig.safe(EIServerConfig.NPCS_COMPANION_CONTROLS, Boolean.TRUE)) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.bard.disabled"));
            return false;
        }
        if (source.m_6761_(2)) return true;
        Optional<UUID> owner = OwnerResolver.ownerOf(npc);
        if (owner.isPresent() && source.m_81373_() instanceof ServerPlayer p
                && owner.get().equals(p.m_20148_())) {
            return true;
        }
        source.m_81352_(Component.m_237115_(owner.isEmpty()
                ? "command.effectiveinstruments.bard.ownerless"
                : "command.effectiveinstruments.bard.not_owner"));
        return false;
    }

    @Nullable
    private static LivingEntity performerOf(CommandSourceStack source, Entity entity) {
        if (!(entity instanceof LivingEntity npc) || entity instanceof ServerPlayer) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.bard.not_performer"));
            return null;
        }
        // Only entities with a stationary performer adapter count as performers.
        if (PerformerRegistry.wrap(npc, PerformerTier.STATIONARY).isEmpty()) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.bard.not_performer"));
            return null;
        }
        return npc;
    }

    /**
     * Shows the performer's mode, the reason PlayInstrumentGoal gives for not playing (a dash when
     * there is none), and every stored aura choice for its UUID, with the aura id appended only
     * for choices that carry one.
     */
    private static int bardInfo(CommandSourceStack source, net.minecraft.world.entity.Entity e) {
        LivingEntity npc = performerOf(source, e);
        if (npc == null) return 0;
        CompanionSettings settings = CompanionSettings.get(source.m_81377_());
        CompanionSettings.Mode mode = settings.mode(npc.m_20148_());
        String why = PlayInstrumentGoal.inhibitionOf(npc.m_20148_());
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.bard.info",
                npc.m_5446_(), mode.serializedName(), why == null ? "—" : why), false);
        for (Map.Entry<String, AuraSelections.Choice> c : AuraSelections.get(source.m_81377_())
                .describe(npc.m_20148_()).entrySet()) {
            source.m_288197_(() -> Component.m_237113_("  " + c.getKey() + ": "
                    + c.getValue().mode().serializedName()
                    + (c.getValue().auraId() == null ? "" : " " + c.getValue().auraId())), false);
        }
        return 1;
    }

    /**
     * The mode is stored in CompanionSettings under the entity's UUID.
     */
    private static int bardMode(CommandSourceStack source, net.minecraft.world.entity.Entity e, CompanionSettings.Mode mode) {
        LivingEntity npc = performerOf(source, e);
        if (npc == null || !mayControl(source, npc)) return 0;
        CompanionSettings.get(source.m_81377_()).setMode(npc.m_20148_(), mode);
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.bard.mode_set",
                npc.m_5446_(), mode.serializedName()), false);
        return 1;
    }

    /**
     * The request carries the entity's UUID and a time value read from its level.
     */
    private static int bardPlay(CommandSourceStack source, net.minecraft.world.entity.Entity e) {
        LivingEntity npc = performerOf(source, e);
        if (npc == null || !mayControl(source, npc)) return 0;
        CompanionSettings.requestPhrase(npc.m_20148_(), npc.m_9236_().m_46467_());
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.bard.play_requested",
                npc.m_5446_()), false);
        return 1;
    }

    /**
     * Stores an aura choice for the performer's currently held instrument. Unlike auraChoose, it
     * only writes AuraSelections and calls no tier handler.
     */
    private static int bardAura(CommandSourceStack source, net.minecraft.world.entity.Entity e,
                                AuraSelections.Choice choice) {
        LivingEntity npc = performerOf(source, e);
        if (npc == null || !mayControl(source, npc)) return 0;
        // The first performer tier holding a playable instrument decides.
        ItemStack instrument = ItemStack.f_41583_;
        PerformerTier found = null;
        for (PerformerTier tier : PerformerTier.values()) {
            Optional<IAuraPerformer> perf = PerformerRegistry.wrap(npc, tier);
            if (perf.isPresent() && InstrumentEligibility.isPlayable(perf.get().instrumentStack(), tier)) {
                instrument = perf.get().instrumentStack();
                found = tier;
                break;
            }
        }
        if (found == null || instrument.m_41619_()) {
            source.m_81352_(Component.m_237115_("command.effectiveinstruments.bard.no_instrument"));
            return 0;
        }
        // PerformerTier.MOBILE maps to BuffTier.MOBILE, and every other performer tier maps to
        // STATIONARY.
        BuffTier tier = found == PerformerTier.MOBILE ? BuffTier.MOBILE : BuffTier.STATIONARY;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(instrument.m_41720_());
        // The item's registry key can be null; accepts takes a nullable instrument, and
        // String.valueOf keeps the message printable in that case.
        if (choice.mode() == SelectionMode.EXPLICIT && !accepts(tier, id, choice.auraId())) {
            source.m_81352_(Component.m_237110_("command.effectiveinstruments.aura.not_allowed",
                    choice.auraId(), String.valueOf(id)));
            return 0;
        }
        // The choice is keyed by the entity's UUID, the tier and the item id, so a different
        // instrument later has its own separate choice.
        AuraSelections.get(source.m_81377_()).set(npc.m_20148_(), tier, id, choice);
        source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.bard.aura_set",
                npc.m_5446_(), choice.mode().serializedName()
                        + (choice.auraId() == null ? "" : " " + choice.auraId())), false);
        return 1;
    }

    // ---------- data ----------

    public static LiteralArgumentBuilder<CommandSourceStack> data() {
        // Operator summary of the last registry build: revision header, datapack document counts
        // per kind, override and edit flags with override row counts and undo history size, loaded
        // counts, then problem, note and skipped totals. The totals line is green when there are
        // no problems and red otherwise.
        return Commands.m_82127_("data")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    AuraRegistry.DataReport report = AuraRegistry.lastReport();
                    source.m_288197_(() -> Component.m_237110_("command.effectiveinstruments.data.header",
                            AuraRegistry.revision()).m_130940_(ChatFormatting.GOLD), false);
                    source.m_288197_(() -> Component.m_237113_("datapack files: presets="
                            + AuraDataSources.documents(AuraDataSources.Kind.PRESETS).size()
                            + " instrument_map=" + AuraDataSources.documents(AuraDataSources.Kind.INSTRUMENT_MAP).size()
                            + " mobile_instrument_map=" + AuraDataSources.documents(AuraDataSources.Kind.MOBILE_INSTRUMENT_MAP).size()
                            + " durability=" + AuraDataSources.documents(AuraDataSources.Kind.DURABILITY).size()), false);
                    source.m_288197_(() -> Component.m_237113_("config overrides "
                            + (report.configOverrides() ? "ON" : "off")
                            + " | operator edits " + (report.operatorEdits() ? "ON" : "off")
                            + " (stationary rows " + WorldMappingOverrides.rowCount(BuffTier.STATIONARY)
                            + ", mobile rows " + WorldMappingOverrides.rowCount(BuffTier.MOBILE)
                            + ", undo history " + WorldMappingOverrides.historySize() + ")"), false);
                    source.m_288197_(() -> Component.m_237113_("presets=" + AuraRegistry.getAllPresets().size()
                            + " stationary mappings=" + InstrumentAuraMapping.getMappingCount()
                            + " mobile mappings=" + MobileInstrumentAuraMapping.getMappingCount()
                            + " durability rows=" + InstrumentDurabilityConfig.getEntryCount()), false);
                    source.m_288197_(() -> Component.m_237113_("problems=" + report.problems().size()
                            + " notes=" + report.notes().size()
                            + " skipped=" + report.skipped().size())
                            .m_130940_(report.problems().isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                    // Lists are capped at 15 problems and 10 notes. Math.min keeps subList in
                    // range for short lists: with 3 problems all 3 are listed, with 40 only the
                    // first 15.
                    for (String problem : report.problems().subList(0, Math.min(15, report.problems().size()))) {
                        source.m_288197_(() -> Component.m_237113_("  " + problem).m_130940_(ChatFormatting.RED), false);
                    }
                    for (String note : report.notes().subList(0, Math.min(10, report.notes().size()))) {
                        source.m_288197_(() -> Component.m_237113_("  " + note).m_130940_(ChatFormatting.GRAY), false);
                    }
                    return 1;
                });
    }

    // ---------- shared helpers ----------

    private static MappingTable table(BuffTier tier) {
        // Any tier other than MOBILE selects the stationary table. tierName and kindDir below use
        // the same two-way split.
        return tier == BuffTier.MOBILE ? MobileInstrumentAuraMapping.table()
                : InstrumentAuraMapping.table();
    }

    private static String tierName(BuffTier tier) {
        return tier == BuffTier.MOBILE ? "mobile" : "stationary";
    }

    private static String kindDir(BuffTier tier) {
        return tier == BuffTier.MOBILE ? "mobile_instrument_map" : "instrument_map";
    }

    /**
     * A null aura id is refused outright. Otherwise SelectionRules decides from the tier, the
     * instrument's table view (the instrument may be null when bardAura finds no registry key) and
     * the registry's preset views, passed both as a map and as its values.
     */
    private static boolean accepts(BuffTier tier, @Nullable ResourceLocation instrument, @Nullable String auraId) {
        if (auraId == null) return false;
        Map<String, SelectionRules.PresetView> views = AuraRegistry.presetViews();
        return SelectionRules.accepts(tier, auraId, table(tier).view(instrument),
                views, views.values());
    }

    /**
     * Copies the key set, so the suggestion list does not change if the table is rebuilt while it
     * is being used.
     */
    private static List<ResourceLocation> instrumentKeys(BuffTier tier) {
        return new ArrayList<>(table(tier).entries().keySet());
    }

    /**
     * A command run by an entity uses that entity's m_20149_ string, so a player's draft follows
     * the player across commands. A source with no entity uses its m_81368_ text, so entity-less
     * sources with the same text share one draft.
     */
    private static String key(CommandSourceStack source) {
        return source.m_81373_() != null ? source.m_81373_().m_20149_() : source.m_81368_();
    }

    /**
     * The hover text shows the exact command that the click runs.
     */
    private static MutableComponent clickable(String text, String command, ChatFormatting color) {
        return Component.m_237113_(text).m_130948_(Style.f_131099_.m_131140_(color)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(command))));
    }

    /**
     * Offers nothing to non-player sources or players holding no instrument. Otherwise it offers
     * the same allowed preset ids that auraInspect shows as buttons.
     */
    private static CompletableFuture<Suggestions> suggestHeldAuras(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer player)) return builder.buildFuture();
        Held held = held(player);
        if (held == null) return builder.buildFuture();
        List<String> ids = new ArrayList<>();
        for (AuraPreset preset : AuraRegistry.allowedPresets(held.tier(),
                table(held.tier()).view(held.instrument()))) {
            ids.add(preset.id());
        }
        return SharedSuggestionProvider.m_82970_(ids, builder);
    }

    /**
     * With a draft, offers every preset supporting the draft's tier; without one, every preset.
     * The list is not narrowed by the draft's allowed list, so disallow also suggests ids that are
     * not allowed.
     */
    private static CompletableFuture<Suggestions> suggestStagedAuras(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        Staged staged = STAGED.get(key(ctx.getSource()));
        List<String> ids = new ArrayList<>();
        for (AuraPreset preset : AuraRegistry.getAllPresets()) {
            if (staged == null || preset.supports(staged.tier())) ids.add(preset.id());
        }
        return SharedSuggestionProvider.m_82970_(ids, builder);
    }

    /**
     * Offers every enabled preset without looking at the performer's instrument. bardAura's
     * accepts call does the actual per-instrument check.
     */
    private static CompletableFuture<Suggestions> suggestAllAuras(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        List<String> ids = new ArrayList<>();
        for (AuraPreset preset : AuraRegistry.getEnabledPresets()) ids.add(preset.id());
        return SharedSuggestionProvider.m_82970_(ids, builder);
    }
}
