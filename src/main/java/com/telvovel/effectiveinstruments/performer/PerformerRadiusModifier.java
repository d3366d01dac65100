package com.telvovel.effectiveinstruments.performer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A factor on a non-player performer's aura radius (for example a size-scaling mod). Registered
 * modifiers compose with the configured NPC radius multiplier; callers clamp the result to the
 * radius they started from.
 */
public interface PerformerRadiusModifier {

    /** This modifier's factor for {@code perf}; 1.0 leaves the radius alone. */
    double radiusMultiplier(IAuraPerformer perf);

    /** The registered modifiers. */
    final class Registry {
        private static final List<PerformerRadiusModifier> MODIFIERS = new CopyOnWriteArrayList<>();

        public static void register(PerformerRadiusModifier modifier) {
            MODIFIERS.add(modifier);
        }

        /** The product of every registered factor for {@code perf}; 1.0 when none is registered. */
        public static double applyAll(IAuraPerformer perf) {
            double mult = 1.0;
            for (PerformerRadiusModifier m : MODIFIERS) mult *= m.radiusMultiplier(perf);
            return mult;
        }

        private Registry() {}
    }
}
