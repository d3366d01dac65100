/* Stand-in for Forge 47 EventBus (not Forge): net.minecraftforge.eventbus.api.IEventBus, the members this mod, the stand-ins and the host call. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A {@link Class}: its public static {@code @SubscribeEvent} methods; any other object: its public
     * instance {@code @SubscribeEvent} methods. Each method takes one event parameter; it receives that
     * event type and its subclasses.
     */
    void register(Object target);

    /**
     * A listener whose event type is not known at run time (a lambda or method reference erases it): it is
     * offered every event, and an event its target cannot take is recognised by the failed cast and never
     * offered to it again (see {@link net.minecraftforge.eventbus.EventBus}).
     */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    /** A listener with an explicit event type (no guessing needed). */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    void unregister(Object object);

    /** Runs the listeners; returns true when the event is cancelable and was canceled. */
    boolean post(Event event);
}
