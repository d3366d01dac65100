/* Stand-in for the Forge launcher and the dedicated server's console (not Forge, not Minecraft): the host that boots the stand-in loader
 * (ModLoader: the mod's @Mod and @Mod.EventBusSubscriber classes, its configs), the stand-in world (MinecraftServer with an overworld
 * and the nether, saved data under the run folder), posts the lifecycle events, then reads lines: "/..." runs a command through the
 * dispatcher as the current player (or the console), every other line is one host action (a player joins, holds an item, plays a
 * note, time advances, the local client's screen is drawn...). Verbs do only what the host/game does and print what the game shows. */
package net.minecraftforge.server.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.cstav.genshinstrument.GInstrumentMod;
import com.cstav.genshinstrument.block.InstrumentBlock;
import com.cstav.genshinstrument.client.gui.screen.instrument.partial.InstrumentScreen;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import immersive_melodies.ImmersiveMelodies;
import immersive_melodies.client.gui.ImmersiveMelodiesFreePlayingScreen;
import immersive_melodies.client.gui.ImmersiveMelodiesScreen;
import immersive_melodies.network.c2s.NoteBroadcastRequest;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.TagLoader;
import net.minecraft.tags.TagManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.LocalClient;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class DedicatedServerConsole {
    private static final String HELP = String.join("\n",
            "/<command>                      run a command as the current player (the console when none)",
            "join <name> [op|op=<level>]     a player logs in (the first one is the local client)",
            "leave [name]                    a player logs out",
            "as <name>                       later lines act as this player",
            "give <item> [offhand]           put a new stack of <item> in the current player's hand",
            "place <block> <x y z>           place a block (e.g. evenmoreinstruments:keyboard)",
            "open [x y z] [free]             open the held instrument (or the placed one at x y z; free = IM free play)",
            "close                           close the open instrument",
            "note [n] [gap]                  play n notes on the open/held instrument, <gap> ticks apart",
            "autoplay on|off                 start/stop the held Immersive Melodies song",
            "summon <type> <x y z> [owner] [holding <item>]   spawn an entity (named <type><n>)",
            "tp [entity] <x y z>             move the current player (or an entity)",
            "dim <overworld|the_nether>      the current player changes dimension",
            "kill <entity>                   kill an entity or player",
            "respawn [name]                  a dead player respawns",
            "sneakclick <entity>             sneak + right-click an entity with the main hand",
            "tick [n]                        advance the game n ticks (server, then client)",
            "effects [entity]                the effects an entity has",
            "hand                            what the current player holds",
            "list                            players and entities",
            "anvil <left> <right> [name|\"\"] put two stacks in an anvil (hand/offhand/<item>); takes the result",
            "tooltip [hand|offhand|<item>] [advanced]   the item tooltip the local client shows (advanced: F3+H on)",
            "screen [mouseX mouseY]          the local client's open screen and HUD as drawn",
            "client                          what the local client heard, was told (narration, Iron's packets) and shows as particles since last asked",
            "click <x> <y> [button]          click on the local client's open screen",
            "key <key> [alt]                 press a key on the local client's screen (GLFW name: left, enter, page_down...)",
            "reload                          reload the data packs (as /reload)",
            "config reload [server|common|client]   re-read edited config files",
            "quit                            stop the server");

    private final Path runDir;
    private final PrintStream out;
    private MinecraftServer server;
    private Commands commands;
    @Nullable
    private ServerPlayer current;
    private final Map<String, Entity> named = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<java.util.UUID, Open> open = new HashMap<>();

    /** An instrument a player has open: held (hand) or placed (pos); IM instruments have no server-side open. */
    private record Open(@Nullable InteractionHand hand, @Nullable BlockPos pos, boolean immersiveMelodies) {}

    private DedicatedServerConsole(Path runDir, PrintStream out) {
        this.runDir = runDir.toAbsolutePath().normalize();
        this.out = out;
    }

    /** Entry point (called by the launcher inside the game class loader). */
    public static int run(Path runDir, InputStream in, PrintStream out) throws IOException {
        DedicatedServerConsole console = new DedicatedServerConsole(runDir, out);
        console.boot();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            if (line.equals("quit") || line.equals("stop")) break;
            try {
                console.handle(line);
            } catch (RuntimeException e) {
                out.println("! " + e);
                for (StackTraceElement el : e.getStackTrace()) {
                    if (el.getClassName().startsWith("com.telvovel")) {
                        out.println("!   at " + el);
                        break;
                    }
                }
            }
            out.flush();
        }
        console.stop();
        out.flush();
        return 0;
    }

    // ---------------------------------------------------------------- boot and stop

    private void boot() {
        info("Starting the console server, run folder " + runDir);
        FMLPaths.setGameDir(runDir);
        Bootstrap.m_135870_();
        // The stand-in mods' content joins the registries as their own RegisterEvents would.
        GInstrumentMod.itemsById().forEach(this::registerItem);
        GInstrumentMod.blocksById().forEach((id, block) -> {
            if (BuiltInRegistries.f_256975_.m_7745_(id) == null) {
                ((MappedRegistry<Block>) BuiltInRegistries.f_256975_).register(id, block);
            }
        });
        ImmersiveMelodies.itemsById().forEach(this::registerItem);
        EntityMaid.TYPE.m_20675_();

        ModLoader loader = ModLoader.get();
        loader.loadMods(DedicatedServerConsole.class.getClassLoader());
        Minecraft mc = Minecraft.m_91087_();
        loader.postModEvent(new RegisterParticleProvidersEvent(mc.particleEngine));
        loader.postModEvent(new RegisterGuiOverlaysEvent(mc.guiOverlays));
        loader.commonSetup();
        loader.clientSetup();
        info("Mods loaded: " + String.join(", ", loader.containers().stream().map(c -> c.getModId()).toList())
                + "; IM free-play hook: " + System.getProperty("effectiveinstruments.im.hooks.decision", "not decided")
                + "; Iron's hooks: " + System.getProperty("effectiveinstruments.irons.hooks.decision", "not decided"));

        server = new MinecraftServer(runDir.resolve("world"));
        loadDataPacks();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        info("Done. Game time " + server.m_129783_().m_46467_() + ". Type 'help' for the verbs.");
    }

    private void registerItem(ResourceLocation id, Item item) {
        if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, item);
    }

    /** The data-pack load of a server start and of /reload: commands, tags, the reload listeners, TagsUpdatedEvent. */
    private void loadDataPacks() {
        commands = new Commands(Commands.CommandSelection.DEDICATED);
        // The mods' data (class path), then each folder of <world>/datapacks on top, in name order.
        List<Path> worldPacks = new ArrayList<>();
        java.io.File[] packs = runDir.resolve("world/datapacks").toFile().listFiles(java.io.File::isDirectory);
        if (packs != null) {
            java.util.Arrays.sort(packs);
            for (java.io.File pack : packs) worldPacks.add(pack.toPath());
        }
        MultiPackResourceManager mgr = MultiPackResourceManager.fromClasspath(PackType.SERVER_DATA, worldPacks);
        Item.bindTags(new TagLoader<Item>(id -> Optional.ofNullable(ForgeRegistries.ITEMS.getValue(id)),
                TagManager.m_203918_(Registries.f_256913_)).loadAndBuildKeys(mgr, Registries.f_256913_));
        EntityType.bindTags(new TagLoader<EntityType<?>>(id -> Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getValue(id)),
                TagManager.m_203918_(Registries.f_256939_)).loadAndBuildKeys(mgr, Registries.f_256939_));
        ((MappedRegistry<MobEffect>) BuiltInRegistries.f_256974_).bindTags(new TagLoader<MobEffect>(
                id -> Optional.ofNullable(ForgeRegistries.MOB_EFFECTS.getValue(id)),
                TagManager.m_203918_(Registries.f_256929_)).loadAndBuildKeys(mgr, Registries.f_256929_));
        // The tags are bound above, before the mods' reload listeners run, so those listeners
        // already see the new tags. In the game, tags are bound only after every listener has
        // finished, so during a reload the listeners still see the previous tags, or none on the
        // first load.
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        PreparableReloadListener.reloadNow(mgr, event.getListeners());
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
    }

    private void stop() {
        info("Stopping the server");
        ServerLifecycleHooks.handleServerStopping(server);
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) leave(p);
        server.stop();
        ServerLifecycleHooks.handleServerStopped(server);
        info("Saved the world in " + server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_));
    }

    // ---------------------------------------------------------------- lines

    private void handle(String line) {
        if (line.startsWith("/")) {
            command(line);
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "help" -> out.println(HELP);
            case "join" -> join(a);
            case "leave" -> leave(a.length > 1 ? player(a[1]) : requirePlayer());
            case "as" -> {
                current = player(a[1]);
                info("Acting as " + name(current));
            }
            case "give" -> give(a);
            case "place" -> place(a);
            case "open" -> open(a);
            case "close" -> close(requirePlayer());
            case "note" -> note(a);
            case "autoplay" -> autoplay(a);
            case "summon" -> summon(a);
            case "tp" -> tp(a);
            case "dim" -> dim(a);
            case "kill" -> kill(a);
            case "respawn" -> respawn(a);
            case "sneakclick" -> sneakClick(a);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "effects" -> effects(a.length > 1 ? entity(a[1]) : requirePlayer());
            case "hand" -> hand();
            case "list" -> list();
            case "anvil" -> anvil(a);
            case "tooltip" -> tooltip(a);
            case "screen" -> screen(a);
            case "client" -> client();
            case "click" -> click(a);
            case "key" -> key(a);
            case "reload" -> reload();
            case "config" -> config(a);
            default -> out.println("Unknown verb '" + a[0] + "' (help lists them)");
        }
    }

    private void command(String line) {
        CommandSourceStack source = current != null && !current.m_213877_()
                ? CommandSourceStack.ofPlayer(current)
                : CommandSourceStack.console(server, new CommandSource() {
                    @Override
                    public void m_213846_(Component message) {
                        out.println("[Server] " + render(message));
                    }
                });
        commands.performPrefixedCommand(source, line);
    }

    private void join(String[] a) {
        int op = 0;
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("op")) op = server.m_7022_();
            else if (a[i].startsWith("op=")) op = Integer.parseInt(a[i].substring(3));
        }
        if (server.m_6846_().m_11255_(a[1]) != null) {
            out.println(a[1] + " is already online");
            return;
        }
        ServerPlayer p = server.m_6846_().m_11314_().isEmpty() && LocalClient.get() == null ? joinLocal(a[1], op) : server.addPlayer(a[1], op);
        p.setMessageListener(m -> out.println((m.actionBar() ? "[" + name(p) + " action bar] " : "[" + name(p) + "] ") + render(m.text())));
        // Vanilla packets: the local client's connection decodes and handles them; remote players' are not shown.
        p.f_8906_.setReceiver(LocalClient.is(p) ? new LocalConnection()::receive : packet -> { });
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), p));
        named.put(name(p).toLowerCase(Locale.ROOT), p);
        current = p;
        out.println(name(p) + " joined the game" + (op > 0 ? " (operator level " + op + ")" : "")
                + (LocalClient.is(p) ? " [local client]" : "") + " at " + pos(p));
    }

    /** The first player is the local client: the client knows its UUID before the login event, so S2C packets reach it. */
    private ServerPlayer joinLocal(String name, int op) {
        java.util.UUID id = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        LocalClient.set(id);
        ServerPlayer p = server.addPlayer(name, op);
        Minecraft.m_91087_().logIn(p);
        return p;
    }

    private void leave(ServerPlayer p) {
        boolean local = LocalClient.is(p);
        server.m_6846_().m_11286_(p);
        if (local) {
            Minecraft.m_91087_().logOut();
            LocalClient.set(null);
        }
        open.remove(p.m_20148_());
        named.values().remove(p);
        if (current == p) current = null;
        out.println(name(p) + " left the game");
    }

    private void give(String[] a) {
        ServerPlayer p = requirePlayer();
        Item item = item(a[1]);
        InteractionHand hand = a.length > 2 && a[2].startsWith("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = new ItemStack(item);
        p.m_21008_(hand, stack);
        out.println("Gave 1 [" + stack.m_41786_().getString() + "] to " + name(p)
                + (hand == InteractionHand.OFF_HAND ? " (off hand)" : ""));
    }

    private void place(String[] a) {
        ResourceLocation id = new ResourceLocation(a[1]);
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        if (block == null) throw new IllegalArgumentException("Unknown block '" + id + "'");
        BlockPos pos = blockPos(a, 2);
        Level level = current != null ? current.m_9236_() : server.m_129783_();
        level.m_46597_(pos, block.m_49966_());
        out.println("Placed " + id + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }

    private void open(String[] a) {
        ServerPlayer p = requirePlayer();
        boolean free = a[a.length - 1].equals("free");
        Minecraft mc = Minecraft.m_91087_();
        boolean local = LocalClient.is(p);
        if (a.length >= 4) {
            BlockPos pos = blockPos(a, 1);
            Block block = p.m_9236_().m_8055_(pos).m_60734_();
            if (!(block instanceof InstrumentBlock)) {
                out.println("No instrument at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
                return;
            }
            // The screen is opened directly. None of the reach checks that the game makes before a
            // player may use a block run here.
            InstrumentBlock.openScreen(p, pos);
            open.put(p.m_20148_(), new Open(null, pos, false));
            if (local) mc.m_91152_(new InstrumentScreen(new ItemStack(block.m_5456_()).m_41786_()));
        } else {
            InteractionHand hand = instrumentHand(p);
            if (hand == null) {
                out.println(name(p) + " holds no instrument");
                return;
            }
            ItemStack stack = p.m_21120_(hand);
            if (stack.m_41720_() instanceof com.cstav.genshinstrument.item.InstrumentItem) {
                com.cstav.genshinstrument.item.InstrumentItem.openScreen(p, hand);
                open.put(p.m_20148_(), new Open(hand, null, false));
                if (local) mc.m_91152_(new InstrumentScreen(stack.m_41786_()));
            } else {
                open.put(p.m_20148_(), new Open(hand, null, true));
                if (local) mc.m_91152_(free ? new ImmersiveMelodiesFreePlayingScreen() : new ImmersiveMelodiesScreen());
            }
        }
        out.println(name(p) + " opened " + (local && mc.f_91080_ != null ? "the screen '" + mc.f_91080_.m_96636_().getString() + "'" : "the instrument"));
    }

    private void close(ServerPlayer p) {
        Open o = open.remove(p.m_20148_());
        if (o == null) {
            out.println(name(p) + " has no instrument open");
            return;
        }
        if (o.pos() != null) InstrumentBlock.closeScreen(p, o.pos());
        else if (!o.immersiveMelodies()) com.cstav.genshinstrument.item.InstrumentItem.closeScreen(p, o.hand());
        if (LocalClient.is(p)) Minecraft.m_91087_().m_91152_(null);
        out.println(name(p) + " closed the instrument");
    }

    private void note(String[] a) {
        ServerPlayer p = requirePlayer();
        int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
        int gap = a.length > 2 ? Integer.parseInt(a[2]) : 0;
        Open o = open.get(p.m_20148_());
        InteractionHand hand = o != null ? o.hand() : instrumentHand(p);
        if (o == null && hand == null) {
            out.println(name(p) + " has no instrument to play");
            return;
        }
        boolean im = o != null ? o.immersiveMelodies() : p.m_21120_(hand).m_41720_() instanceof immersive_melodies.item.InstrumentItem;
        for (int i = 0; i < n; i++) {
            if (o != null && o.pos() != null) {
                InstrumentBlock.playNote(p, o.pos());
            } else if (im) {
                // Immersive Melodies free play: the client sends the note, the server handles the request.
                new NoteBroadcastRequest(12 + (i * 2) % 13, 100).handle(p);
            } else {
                com.cstav.genshinstrument.item.InstrumentItem.playNote(p, hand);
            }
            if (gap > 0 && i < n - 1) advance(gap);
        }
        out.println(name(p) + " played " + n + " note" + (n == 1 ? "" : "s") + " (game time " + p.m_9236_().m_46467_() + ")");
    }

    private void autoplay(String[] a) {
        ServerPlayer p = requirePlayer();
        boolean on = a.length > 1 && a[1].equals("on");
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = p.m_21120_(hand);
            if (stack.m_41720_() instanceof immersive_melodies.item.InstrumentItem) {
                immersive_melodies.item.InstrumentItem.setPlaying(stack, on);
                out.println(name(p) + "'s " + stack.m_41786_().getString() + (on ? " plays its song" : " stops playing"));
                return;
            }
        }
        out.println(name(p) + " holds no Immersive Melodies instrument");
    }

    private void summon(String[] a) {
        ResourceLocation id = new ResourceLocation(a[1]);
        EntityType<?> type = EntityType.m_20632_(id.toString()).orElseThrow(() -> new IllegalArgumentException("Unknown entity type '" + id + "'"));
        Level level = current != null ? current.m_9236_() : server.m_129783_();
        // Unlike /summon, no spawn finalisation runs on a mob here, so it gets none of the data
        // the game picks for a mob when it spawns.
        Entity e = type.m_20615_(level);
        if (e == null) throw new IllegalArgumentException("Cannot summon " + id);
        e.m_6034_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
        ServerPlayer owner = null;
        for (int i = 5; i < a.length; i++) {
            if (a[i].equals("holding")) {
                ItemStack stack = new ItemStack(item(a[++i]));
                ((LivingEntity) e).m_21008_(InteractionHand.MAIN_HAND, stack);
            } else {
                String ownerName = a[i].equals("owner") ? a[++i] : a[i];
                owner = player(ownerName);
                if (e instanceof TamableAnimal t) t.m_21828_(owner);
                else if (e instanceof io.redspace.ironsspellbooks.entity.mobs.SummonedZombie z) z.setSummoner(owner);
                else throw new IllegalArgumentException(id + " cannot have an owner");
            }
        }
        String label = id.m_135815_() + counters.merge(id.m_135815_(), 1, Integer::sum);
        if (!level.m_7967_(e)) {
            out.println("The " + id + " was not added to the world");
            return;
        }
        named.put(label, e);
        out.println("Summoned " + label + " (" + e.m_7755_().getString() + ", " + e.m_20149_() + ") at " + pos(e)
                + (e instanceof LivingEntity l && !l.m_21205_().m_41619_() ? " holding " + l.m_21205_().m_41786_().getString() : "")
                + (owner != null ? ", owner " + name(owner) : ""));
    }

    private void tp(String[] a) {
        Entity e = a.length == 5 ? entity(a[1]) : requirePlayer();
        int i = a.length == 5 ? 2 : 1;
        double x = Double.parseDouble(a[i]), y = Double.parseDouble(a[i + 1]), z = Double.parseDouble(a[i + 2]);
        if (e instanceof ServerPlayer sp) sp.m_6021_(x, y, z);
        else e.m_6034_(x, y, z);
        out.println("Teleported " + name(e) + " to " + pos(e));
    }

    private void dim(String[] a) {
        ServerPlayer p = requirePlayer();
        ServerLevel target = null;
        for (ServerLevel l : server.levels()) {
            if (l.m_46472_().m_135782_().m_135815_().equals(a[1]) || l.m_46472_().m_135782_().toString().equals(a[1])) target = l;
        }
        if (target == null) throw new IllegalArgumentException("Unknown dimension '" + a[1] + "'");
        p.m_8999_(target, p.m_20185_(), p.m_20186_(), p.m_20189_(), 0, 0);
        out.println(name(p) + " is now in " + target.m_46472_().m_135782_());
    }

    private void kill(String[] a) {
        Entity e = entity(a[1]);
        if (e instanceof LivingEntity l) {
            l.m_6469_(l.m_9236_().m_269111_().m_287172_(), Float.MAX_VALUE);
        } else {
            e.m_6074_();
        }
        out.println(name(e) + (e instanceof LivingEntity l && l.m_21224_() ? " died" : " was removed"));
    }

    private void respawn(String[] a) {
        ServerPlayer p = a.length > 1 ? player(a[1]) : requirePlayer();
        p.revive();
        out.println(name(p) + " respawned at " + pos(p));
    }

    private void sneakClick(String[] a) {
        ServerPlayer p = requirePlayer();
        Entity target = entity(a[1]);
        p.m_20260_(true);
        try {
            PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target);
            // Only the Forge event is posted. When no handler takes it, the entity's own
            // interaction, which the game would run next, never happens here.
            boolean taken = MinecraftForge.EVENT_BUS.post(event);
            out.println(name(p) + " sneak-right-clicked " + name(target) + (taken
                    ? " (taken: " + event.getCancellationResult() + ")" : " (" + InteractionResult.PASS + ": nothing took it)"));
        } finally {
            p.m_20260_(false);
        }
    }

    private void tick(int n) {
        advance(n);
        out.println("Game time " + server.m_129783_().m_46467_());
    }

    /**
     * Each game tick runs the server tick and then the client tick, one after the other on this
     * single thread. The game runs them on separate threads, so their relative order there is not
     * fixed.
     */
    private void advance(int n) {
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < n; i++) {
            server.tickServer();
            mc.tick();
        }
    }

    private void effects(Entity e) {
        if (!(e instanceof LivingEntity l)) {
            out.println(name(e) + " has no effects (not a living entity)");
            return;
        }
        List<String> parts = new ArrayList<>();
        for (MobEffectInstance inst : l.m_21220_()) {
            int ticks = inst.m_19557_();
            String time = ticks < 0 ? "infinite" : String.format("%d:%02d", ticks / 20 / 60, ticks / 20 % 60);
            parts.add(inst.m_19544_().m_19482_().getString() + (inst.m_19564_() > 0 ? " " + roman(inst.m_19564_() + 1) : "")
                    + " (" + time + ")");
        }
        out.println(name(e) + (parts.isEmpty() ? " has no effects" : " has " + String.join(", ", parts))
                + String.format(" [health %.1f/%.1f]", l.m_21223_(), l.m_21233_()));
    }

    private void hand() {
        ServerPlayer p = requirePlayer();
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = p.m_21120_(h);
            out.println(name(p) + " " + (h == InteractionHand.MAIN_HAND ? "main hand" : "off hand") + ": "
                    + (s.m_41619_() ? "empty" : s.m_41786_().getString() + " " + ForgeRegistries.ITEMS.getKey(s.m_41720_())
                    + (s.m_41782_() ? " " + s.m_41783_() : "")));
        }
    }

    private void list() {
        for (ServerLevel level : server.levels()) {
            List<String> names = new ArrayList<>();
            for (Entity e : level.allEntities()) {
                names.add(name(e) + (e instanceof Player ? "" : " " + e.m_20149_()) + " " + pos(e)
                        + (e instanceof LivingEntity l && l.m_21224_() ? " (dead)" : ""));
            }
            out.println(level.m_46472_().m_135782_() + " (game time " + level.m_46467_() + "): "
                    + (names.isEmpty() ? "nobody" : String.join("; ", names)));
        }
    }

    private void anvil(String[] a) {
        ServerPlayer p = requirePlayer();
        ItemStack left = stackArg(p, a[1]);
        ItemStack right = stackArg(p, a[2]);
        // As the client's name field: untouched it holds the custom name (or "" for none); `""` empties it.
        String newName = a.length > 3 ? String.join(" ", java.util.Arrays.copyOfRange(a, 3, a.length)) : null;
        if (newName == null) newName = left.m_41788_() ? left.m_41786_().getString() : "";
        else if (newName.equals("\"\"")) newName = "";
        // The base cost passed is 0. The game's anvil passes the sum of both stacks' prior-work
        // penalties.
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, newName, 0, p);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            out.println("Anvil: no result (the combination is refused)");
            return;
        }
        ItemStack output = event.getOutput();
        if (output.m_41619_()) {
            out.println("Anvil: no result from the mod's handlers (vanilla anvil rules apply)");
            return;
        }
        out.println("Anvil: " + output.m_41786_().getString() + (output.m_41782_() ? " " + output.m_41783_() : "")
                + ", cost " + event.getCost() + " levels" + (event.getMaterialCost() > 0 ? ", uses " + event.getMaterialCost() + " of the right stack" : ""));
        // Taking the result: the left slot's source gets the result; the right stack loses the material used.
        if (a[1].equals("hand") || a[1].equals("offhand")) {
            p.m_21008_(a[1].equals("hand") ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, output);
            if (a[2].equals("hand") || a[2].equals("offhand")) {
                right.m_41774_(event.getMaterialCost() > 0 ? event.getMaterialCost() : right.m_41613_());
            }
            out.println(name(p) + " took the result");
        }
    }

    private void tooltip(String[] a) {
        Minecraft mc = Minecraft.m_91087_();
        Player viewer = mc.f_91074_;
        boolean advanced = a[a.length - 1].equals("advanced");
        if (advanced) a = java.util.Arrays.copyOf(a, a.length - 1);
        ItemStack stack = a.length > 1 && !a[1].equals("hand") && !a[1].equals("offhand")
                ? new ItemStack(item(a[1]))
                : (viewer == null ? ItemStack.f_41583_ : viewer.m_21120_(a.length > 1 && a[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND));
        if (stack.m_41619_()) {
            out.println("No item to show");
            return;
        }
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        // Only the name line is built before the event, so handlers see none of the game's own
        // tooltip lines, such as enchantments, lore or the advanced id and durability lines.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, viewer, lines, advanced ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL));
        out.println("Tooltip:");
        for (Component c : lines) out.println("  " + render(c));
    }

    private void screen(String[] a) {
        Minecraft mc = Minecraft.m_91087_();
        int mx = a.length > 2 ? Integer.parseInt(a[1]) : -1;
        int my = a.length > 2 ? Integer.parseInt(a[2]) : -1;
        GuiGraphics g = mc.renderFrame(mx, my);
        Screen s = mc.f_91080_;
        out.println("Screen: " + (s == null ? "none (HUD)" : s.getClass().getSimpleName() + " '" + s.m_96636_().getString() + "'"));
        Component bar = mc.f_91065_.overlayMessage();
        if (bar != null) out.println("  action bar: " + render(bar));
        for (String line : g.lines()) out.println("  " + line);
    }

    private int soundsSeen;
    private int narrationSeen;

    private void client() {
        Minecraft mc = Minecraft.m_91087_();
        List<net.minecraft.client.resources.sounds.SoundInstance> sounds = mc.m_91106_().played();
        for (var snd : sounds.subList(Math.min(soundsSeen, sounds.size()), sounds.size())) {
            out.println(String.format(Locale.ROOT, "  sound %s (%s) volume %.2f pitch %.2f at %.1f %.1f %.1f", snd.location(),
                    snd.source().name().toLowerCase(Locale.ROOT), snd.volume(), snd.pitch(), snd.x(), snd.y(), snd.z()));
        }
        soundsSeen = sounds.size();
        List<String> spoken = mc.m_240477_().spoken();
        for (String line : spoken.subList(Math.min(narrationSeen, spoken.size()), spoken.size())) out.println("  narrated: " + line);
        narrationSeen = spoken.size();
        // Iron's own packets to this client (a camera shake, mana): the Iron's stand-in keeps them per player.
        if (mc.f_91074_ != null) {
            for (Object packet : io.redspace.ironsspellbooks.setup.PacketDistributor.drain(mc.f_91074_.m_20148_())) out.println("  got " + packet);
        }
        var particles = mc.particleEngine.particles();
        out.println("  " + particles.size() + " live particle" + (particles.size() == 1 ? "" : "s"));
        for (var particle : particles) out.println("    " + particle.describe());
    }

    private void click(String[] a) {
        boolean handled = Minecraft.m_91087_().click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
        out.println("Click at " + a[1] + " " + a[2] + (handled ? " was handled" : " hit nothing"));
    }

    private void key(String[] a) {
        String name = "GLFW_KEY_" + a[1].toUpperCase(Locale.ROOT);
        int code;
        try {
            code = org.lwjgl.glfw.GLFW.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown key '" + a[1] + "'");
        }
        int mods = 0;
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("alt")) mods |= org.lwjgl.glfw.GLFW.GLFW_MOD_ALT;
        }
        boolean handled = Minecraft.m_91087_().keyPress(code, mods);
        out.println("Key " + a[1] + (mods != 0 ? " with alt" : "") + (handled ? " was handled" : " did nothing"));
    }

    private void reload() {
        info("Reloading the data packs");
        loadDataPacks();
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), null));
        info("Reload done");
    }

    private void config(String[] a) {
        List<ModConfig.Type> types = a.length > 2
                ? List.of(ModConfig.Type.valueOf(a[2].toUpperCase(Locale.ROOT)))
                : List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT, ModConfig.Type.SERVER);
        for (ModConfig.Type t : types) ConfigTracker.INSTANCE.reloadConfigs(t);
        info("Re-read the " + types.stream().map(t -> t.name().toLowerCase(Locale.ROOT)).toList() + " config files");
    }

    // ---------------------------------------------------------------- the local client's connection

    /** The local client's end of the connection: each vanilla packet is written and read back, then handled on the client. */
    private static final class LocalConnection implements net.minecraft.network.protocol.game.ClientGamePacketListener {
        /**
         * Only sound and particle packets reach the client here. Any other vanilla packet is
         * written and then dropped, while the game's client handles them all.
         */
        void receive(net.minecraft.network.protocol.Packet<?> packet) {
            net.minecraft.network.FriendlyByteBuf buf = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
            packet.m_5779_(buf);
            if (packet instanceof net.minecraft.network.protocol.game.ClientboundSoundPacket) {
                new net.minecraft.network.protocol.game.ClientboundSoundPacket(buf).m_5797_(this);
            } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket) {
                new net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket(buf).m_5797_(this);
            }
        }

        @Override
        public void handleSoundEvent(net.minecraft.network.protocol.game.ClientboundSoundPacket p) {
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> mc.m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                    p.getSound().m_203334_().m_11660_(), p.getSource(), p.getVolume(), p.getPitch(), p.getX(), p.getY(), p.getZ())));
        }

        @Override
        public void handleParticleEvent(net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket p) {
            Minecraft mc = Minecraft.m_91087_();
            // Every particle goes straight to the particle engine. The game's client adds them
            // through the level instead, which drops particles more than 32 blocks from the camera
            // unless the packet overrides the limit, and thins them by the particle setting.
            mc.execute(() -> {
                if (p.getCount() == 0) {
                    double s = p.getMaxSpeed();
                    mc.particleEngine.m_107370_(p.getParticle(), p.getX(), p.getY(), p.getZ(), p.getXDist() * s, p.getYDist() * s, p.getZDist() * s);
                    return;
                }
                java.util.Random r = new java.util.Random();
                for (int i = 0; i < p.getCount(); i++) {
                    double s = p.getMaxSpeed();
                    mc.particleEngine.m_107370_(p.getParticle(), p.getX() + r.nextGaussian() * p.getXDist(),
                            p.getY() + r.nextGaussian() * p.getYDist(), p.getZ() + r.nextGaussian() * p.getZDist(),
                            r.nextGaussian() * s, r.nextGaussian() * s, r.nextGaussian() * s);
                }
            });
        }
    }

    // ---------------------------------------------------------------- helpers

    private void info(String s) {
        out.println("* " + s);
    }

    private ServerPlayer requirePlayer() {
        if (current == null || current.m_213877_()) throw new IllegalStateException("No current player (join <name> first)");
        return current;
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return p;
    }

    private Entity entity(String label) {
        ServerPlayer p = server.m_6846_().m_11255_(label);
        if (p != null) return p;
        Entity e = named.get(label.toLowerCase(Locale.ROOT));
        if (e == null) throw new IllegalArgumentException("No entity '" + label + "' (see list)");
        return e;
    }

    private Item item(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        if (!ForgeRegistries.ITEMS.containsKey(rl)) throw new IllegalArgumentException("Unknown item '" + rl + "'");
        return ForgeRegistries.ITEMS.getValue(rl);
    }

    private ItemStack stackArg(ServerPlayer p, String arg) {
        return switch (arg) {
            case "hand" -> p.m_21120_(InteractionHand.MAIN_HAND);
            case "offhand" -> p.m_21120_(InteractionHand.OFF_HAND);
            default -> new ItemStack(item(arg));
        };
    }

    @Nullable
    private static InteractionHand instrumentHand(ServerPlayer p) {
        for (InteractionHand h : InteractionHand.values()) {
            Item item = p.m_21120_(h).m_41720_();
            if (item instanceof com.cstav.genshinstrument.item.InstrumentItem || item instanceof immersive_melodies.item.InstrumentItem) {
                return h;
            }
        }
        return null;
    }

    private static BlockPos blockPos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private String name(@Nullable Entity e) {
        if (e == null) return "nobody";
        if (e instanceof Player p) return p.m_36316_().getName();
        for (Map.Entry<String, Entity> en : named.entrySet()) {
            if (en.getValue() == e) return en.getKey();
        }
        return e.m_7755_().getString();
    }

    private static String pos(Entity e) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_());
    }

    private static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return n < r.length ? r[n] : Integer.toString(n);
    }

    /** The text a player reads; a clickable part is followed by the command it runs: {@code [Apply](-> /cmd)}. */
    static String render(Component c) {
        StringBuilder sb = new StringBuilder();
        renderInto(c, sb);
        return sb.toString();
    }

    private static void renderInto(Component c, StringBuilder sb) {
        StringBuilder own = new StringBuilder();
        c.m_214077_().appendText(own);
        String text = own.toString();
        if (c.m_214077_() instanceof TranslatableContents t && t.getArgs() != null) {
            for (Object arg : t.getArgs()) {
                if (arg instanceof Component ac && hasClick(ac)) {
                    String plain = ac.getString();
                    int at = text.indexOf(plain);
                    if (at >= 0) text = text.substring(0, at) + render(ac) + text.substring(at + plain.length());
                }
            }
        }
        sb.append(text);
        // The click follows the part's own text (before its siblings, which carry their own).
        ClickEvent click = c.m_7383_().m_131182_();
        if (click != null) sb.append("(-> ").append(click.m_130623_()).append(')');
        for (Component sibling : c.m_7360_()) renderInto(sibling, sb);
    }

    private static boolean hasClick(Component c) {
        if (c.m_7383_().m_131182_() != null) return true;
        for (Component s : c.m_7360_()) {
            if (hasClick(s)) return true;
        }
        return false;
    }
}
