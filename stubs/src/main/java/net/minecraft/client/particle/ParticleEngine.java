/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.particle.ParticleEngine, only the members Forge's RegisterParticleProvidersEvent and ClientLevel call. Sprite sets are read from assets/<ns>/particles/<path>.json as the game does; live particles are kept and ticked, not drawn. */
package net.minecraft.client.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
    /** ParticleEngine.SpriteParticleRegistration: a provider made from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Minecraft minecraft;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** register(type, SpriteParticleRegistration): loads the type's sprite list, then builds its provider. */
    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Sprites are read right away, so a missing or empty definition fails at registration. The
        // game hands the provider an empty set that a later resource reload fills.
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        if (id == null) throw new IllegalStateException("Particle type is not registered: " + type);
        providers.put(type, registration.create(loadSprites(id)));
    }

    private static SpriteSet loadSprites(ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = open(path)) {
            if (in == null) throw new IllegalStateException("Missing particle definition " + path + " for " + id);
            JsonArray textures = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures");
            if (textures == null) throw new IllegalStateException("Missing texture list for particle " + id);
            for (JsonElement e : textures) {
                ResourceLocation tex = new ResourceLocation(e.getAsString());
                String png = "assets/" + tex.m_135827_() + "/textures/particle/" + tex.m_135815_() + ".png";
                try (InputStream t = open(png)) {
                    if (t == null) throw new IllegalStateException("Missing particle sprite " + png + " for " + id);
                }
                sprites.add(new TextureAtlasSprite(tex));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable particle definition " + path, e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("Empty texture list for particle " + id);
        List<TextureAtlasSprite> list = List.copyOf(sprites);
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite m_213979_(RandomSource random) {
                return list.get(random.m_188503_(list.size()));
            }
        };
    }

    @Nullable
    private static InputStream open(String path) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = ParticleEngine.class.getClassLoader();
        return cl.getResourceAsStream(path);
    }

    /** createParticle(options, x, y, z, xd, yd, zd): made by the type's provider and kept alive. */
    @SuppressWarnings("unchecked")
    @Nullable
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        if (provider == null || minecraft.f_91073_ == null) return null;
        Particle particle = provider.m_6966_(options, minecraft.f_91073_, x, y, z, xd, yd, zd);
        // There is no limit on live particles here; the game's engine keeps at most 16384 per
        // render type and evicts the oldest.
        if (particle != null) particles.add(particle);
        return particle;
    }

    /** tick: every live particle ages and moves; dead ones are dropped. */
    public void m_107388_() {
        // A particle made during this loop joins the list at once but is first ticked on the next
        // call; the game queues new particles and adds them after ticking.
        for (Particle p : List.copyOf(particles)) p.m_5989_();
        particles.removeIf(p -> !p.m_107276_());
    }

    /** Host: the live particles. */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    /** Host: forget every particle (a new world). */
    public void clearParticles() {
        particles.clear();
    }
}
