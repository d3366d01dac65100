package com.telvovel.effectiveinstruments.compat.immersivemelodies.mixin;

import com.telvovel.effectiveinstruments.util.HookSignatures;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Gates {@link NoteBroadcastRequestMixin}, the one hook Effective Instruments needs for Immersive
 * Melodies free-play support.
 *
 * <p>Before the mixin is applied, the receiver's {@code handle(Player)} signature is verified against
 * Immersive Melodies' class files. A mismatch simply does not apply the mixin (remap=false mixins have
 * no refmap fallback); the decision is recorded as a system property and logged.
 */
public final class ImHookPlugin implements IMixinConfigPlugin {
    public static final String PROP_DECISION = "effectiveinstruments.im.hooks.decision";
    public static final String PROP_APPLIED = "effectiveinstruments.im.hooks.applied";

    static final String TARGET = "immersive_melodies/network/c2s/NoteBroadcastRequest";

    private static final Logger LOG = LoggerFactory.getLogger("EffectiveInstruments/ImHooks");
    private static final Function<String, org.objectweb.asm.tree.ClassNode> CLASS_FILES =
            HookSignatures.modFileReader("immersive_melodies");

    /**
     * Null means not yet decided. Access is guarded by the synchronized shouldApplyMixin, so every
     * target gets the same answer.
     */
    private Boolean decision;

    @Override public void onLoad(String mixinPackage) {}
    /**
     * No refmap, which fits the mixin's remap=false.
     */
    @Override public String getRefMapperConfig() { return null; }

    @Override
    public synchronized boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (decision != null) {    // first call decides; later calls reuse it
            return decision;
        }
        String reason = null;
        String version = null;
        try {
            net.minecraftforge.fml.loading.LoadingModList mods = net.minecraftforge.fml.loading.LoadingModList.get();
            // A missing LoadingModList is treated the same as an absent mod.
            var im = mods == null ? null : mods.getModFileById("immersive_melodies");
            if (im == null) {
                reason = "absent";
            } else {
                // If the mod file lists no mods, version stays null and the property reads
                // "apply:null".
                version = im.getMods().isEmpty() ? null : im.getMods().get(0).getVersion().toString();
                // The descriptor checked here must stay identical to the @Inject method in
                // NoteBroadcastRequestMixin. Otherwise verification passes while injection fails,
                // or the reverse.
                Optional<String> failure = HookSignatures.verify(
                        List.of(new HookSignatures.Requirement(TARGET, Set.of("handle"),
                                "(Lnet/minecraft/world/entity/player/Player;)V", null)), CLASS_FILES);
                if (failure.isPresent()) {
                    reason = "signature mismatch: " + failure.get();
                }
            }
        } catch (Throwable t) {
            reason = "verification error: " + t; // never block startup over an introspection bug
        }

        decision = reason == null;
        // Values take the form "apply:<version>" or "skip:<reason>", for example "skip:absent".
        System.setProperty(PROP_DECISION, decision ? "apply:" + version : "skip:" + reason);
        // An absent mod is an expected setup, so only mismatches and verification errors are
        // logged.
        if (!decision && !"absent".equals(reason)) {
            LOG.warn("EI Immersive Melodies free-play hook disabled — {}. Free-play will not cast spells.", reason);
        }
        return decision;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Null means no mixins beyond those the config lists.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass,
                                   String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass,
                          String mixinClassName, IMixinInfo mixinInfo) {
        // Stores only the simple class name, for example "NoteBroadcastRequestMixin" from its
        // fully qualified name.
        System.setProperty(PROP_APPLIED, mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1));
    }
}
