/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.Minecraft, only the members this mod calls plus the host's handles (plain names) for the console. The client shares the JVM with the stand-in server; nothing is rendered: a frame records its draw calls as text. */
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft implements Executor {
    @Nullable
    private static Minecraft instance;

    /** screen */
    @Nullable
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** player (a LocalPlayer in the game; here the joined player itself, since both sides share the JVM) */
    @Nullable
    public Player f_91074_;
    /** gui */
    public final Gui f_91065_;
    /** Host: the particle engine (particleEngine). */
    public final ParticleEngine particleEngine = new ParticleEngine(this);
    /** Host: HUD overlays registered through RegisterGuiOverlaysEvent, in drawing order. */
    public final Map<String, IGuiOverlay> guiOverlays = new LinkedHashMap<>();
    /** Host: the scaled window size (1280x720 at GUI scale 3). */
    public int guiWidth = 427;
    public int guiHeight = 240;
    /** Host: true while the server runs in this JVM (as in single player). */
    public boolean localServer = true;

    private final SoundManager soundManager = new SoundManager();
    private final GameNarrator narrator = new GameNarrator();
    private final Thread clientThread;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        this.clientThread = Thread.currentThread();
        this.f_91065_ = new ForgeGui(this);
        instance = this;
    }

    /** getInstance: the one client; made on first use. */
    public static Minecraft m_91087_() {
        // The game never builds its client from this getter; here the first call constructs one,
        // and the calling thread becomes the client thread that execute() runs tasks on at once.
        if (instance == null) new Minecraft();
        return instance;
    }

    /** isLocalServer */
    public boolean m_91090_() {
        return localServer;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getNarrator */
    public GameNarrator m_240477_() {
        return narrator;
    }

    /** getResourceManager: the client assets on the class path. */
    public ResourceManager m_91098_() {
        return ClientResources.INSTANCE;
    }

    /** execute: runs at once on the client thread, otherwise on the next runAllTasks(). */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else tasks.add(task);
    }

    /** Host: runs the tasks other threads handed to the client thread. */
    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** setScreen: Forge's Opening may veto the new screen; the old one gets Closing. */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        // A null screen simply stays null here. In the game, a null screen with no level opens the
        // title screen, and a null screen while the player is dying opens the death screen.
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    /** Host: the local player joins (a world level appears and Forge's LoggingIn is posted). */
    public void logIn(Player player) {
        f_91074_ = player;
        f_91073_ = new ClientLevel(this);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Host: the local player leaves (Forge's LoggingOut, then no screen, level or player). */
    public void logOut() {
        Player player = f_91074_;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
        particleEngine.clearParticles();
    }

    /** Host: one client tick (tasks handed over, then particles). */
    public void tick() {
        runAllTasks();
        f_91065_.tickHud();
        particleEngine.m_107388_();
    }

    /** Host: draws one frame (HUD overlays, then the open screen and Forge's Render.Post) and returns what was drawn. */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        for (IGuiOverlay overlay : List.copyOf(guiOverlays.values())) {
            overlay.render((ForgeGui) f_91065_, g, 0.0F, guiWidth, guiHeight);
        }
        Screen screen = f_91080_;
        if (screen != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mouseX, mouseY, 0.0F))) {
                screen.m_88315_(g, mouseX, mouseY, 0.0F);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, 0.0F));
            }
        }
        return g;
    }

    /** Host: a key press on the open screen (Forge's KeyPressed.Pre may take it first). */
    public boolean keyPress(int keyCode, int modifiers) {
        Screen screen = f_91080_;
        if (screen == null) return false;
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, modifiers))) return true;
        boolean handled = screen.m_7933_(keyCode, 0, modifiers);
        if (!handled && f_91080_ == screen) {
            handled = MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, keyCode, 0, modifiers));
        }
        return handled;
    }

    /** Host: a mouse click on the open screen. */
    public boolean click(double mouseX, double mouseY, int button) {
        Screen screen = f_91080_;
        return screen != null && screen.m_6375_(mouseX, mouseY, button);
    }

    /** The client's view of assets: every class-path root holding assets/, made on first use. */
    private static final class ClientResources {
        static final ResourceManager INSTANCE =
                MultiPackResourceManager.fromClasspath(PackType.CLIENT_RESOURCES, List.of());
    }
}
