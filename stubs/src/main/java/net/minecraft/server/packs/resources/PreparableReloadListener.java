/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.packs.resources.PreparableReloadListener, a listener run on every data-pack (re)load. */
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** reload: prepare on the background executor, wait at the barrier, apply on the game executor. */
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                    ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        /** wait: released once every listener has prepared. */
        <T> CompletableFuture<T> m_6769_(T value);
    }

    /**
     * Host helper: runs the listeners as a reload does, all preparations first, then all applies
     * in order, on the calling thread; returns when done (rethrows a listener's failure).
     */
    static void reloadNow(ResourceManager manager, List<? extends PreparableReloadListener> listeners) {
        // One gate per waiting listener, opened in listener order once all have prepared, so the
        // applies run in registration order.
        List<Runnable> gates = new java.util.ArrayList<>();
        PreparationBarrier barrier = new PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> m_6769_(T value) {
                CompletableFuture<T> gate = new CompletableFuture<>();
                gates.add(() -> gate.complete(value));
                return gate;
            }
        };
        Executor direct = Runnable::run;
        List<CompletableFuture<Void>> done = new java.util.ArrayList<>();
        for (PreparableReloadListener l : listeners) {
            done.add(l.m_5540_(barrier, manager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, direct, direct));
        }
        for (Runnable gate : gates) gate.run();
        CompletableFuture.allOf(done.toArray(new CompletableFuture[0])).join();
    }
}
