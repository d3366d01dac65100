package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;

import java.util.ArrayDeque;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static scope stack describing the EI cast currently running native spell
 * code.
 *
 * <p>The executor pushes a CAST scope with the admitted target set around the
 * native {@code onCast}; other frames (pulses, child spawns, presentation
 * calls) are pushed the same way. Lookups pick the innermost frame of the kind
 * they need.
 */
final class IronsCastScope {

    enum Kind { CAST, PULSE, CHILD_SPAWN, PRESENTATION }

    record Scope(Kind kind,
                 @Nullable IronsFieldRegistry.Family family,
                 LivingEntity caster,
                 boolean support,
                 Set<UUID> admitted,
                 /** The presentation subject, matched by {@link #forSubject}. */
                 @Nullable Entity subject,
                 /** The adapter that opened this scope. */
                 NativeSpellAdapter adapter,
                 /** Whether mob transformations are suppressed for this cast. */
                 boolean suppressTransformations) {
        /**
         * Targets are matched by UUID, not by entity instance.
         */
        boolean admits(final Entity target) {
            return admitted.contains(target.m_20148_());
        }
    }

    /**
     * A single static stack shared by all callers. The executor pushes only after confirming it
     * runs on the server thread.
     */
    private static final ArrayDeque<Scope> STACK = new ArrayDeque<>();

    /**
     * Returns the same instance so the caller can pass exactly that reference to pop.
     */
    static Scope push(final Scope scope) {
        STACK.push(scope);
        return scope;
    }

    static void pop(final Scope scope) {
        // Defensive pop: a mismatched top means some inner scope leaked —
        // repair the stack rather than letting scope confusion accumulate.
        if (STACK.peek() == scope) {
            STACK.pop();
            return;
        }
        // An out-of-order pop removes only this frame; frames pushed above it stay on the stack.
        boolean removed = STACK.removeFirstOccurrence(scope);
        if (removed) {
            EffectiveInstrumentsMod.LOGGER.warn(
                    "EI spell scope popped out of order ({}); stack repaired",
                    scope.kind());
        }
        // Scope absent entirely: nothing left to remove.
    }

    @Nullable
    static Scope current() {
        return STACK.peek();
    }

    /** The innermost enclosing CAST frame (skips pulse/child frames). */
    @Nullable
    static Scope currentCast() {
        // ArrayDeque iterates from the most recent push, so the first match is the innermost
        // frame.
        for (Scope s : STACK) {
            if (s.kind() == Kind.CAST) {
                return s;
            }
        }
        return null;
    }

    /** The innermost scope of {@code kind} whose subject is {@code entity}. */
    @Nullable
    static Scope forSubject(final Kind kind, final Entity entity) {
        for (Scope s : STACK) {
            // Subjects are compared by reference, so only the same entity instance matches.
            if (s.kind() == kind && s.subject() == entity) {
                return s;
            }
        }
        return null;
    }

    /** The innermost CAST/CHILD_SPAWN frame that carries a field family. */
    @Nullable
    static Scope currentSpawnScope() {
        for (Scope s : STACK) {
            if ((s.kind() == Kind.CAST || s.kind() == Kind.CHILD_SPAWN)
                    && s.family() != null) {
                return s;
            }
        }
        return null;
    }

    static boolean active() {
        return !STACK.isEmpty();
    }

    /**
     * End-of-tick check: a non-empty stack here means a scope leaked past its
     * finally — clear it so it cannot affect later ticks.
     */
    static void sanitize() {
        // Clearing here drops every leaked frame, so lookups in the next tick start from an empty
        // stack.
        if (STACK.isEmpty()) {
            return;
        }
        EffectiveInstrumentsMod.LOGGER.warn(
                "EI spell scope stack not empty at end of tick ({} left); clearing",
                STACK.size());
        STACK.clear();
    }

    static int depth() {
        return STACK.size();
    }

    private IronsCastScope() { }
}
