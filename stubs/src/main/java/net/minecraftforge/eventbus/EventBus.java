/* Stand-in for Forge 47 EventBus (not Forge): net.minecraftforge.eventbus.EventBus, a plain synchronous event bus. */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Listeners run in priority order (higher first), then in registration order; a listener gets the events
 * of its declared type and of its subclasses. A canceled event skips listeners that do not receive
 * canceled events. Exceptions thrown by listeners propagate to the poster, as in Forge.
 *
 * <p>Listener type resolution: {@code @SubscribeEvent} methods and the {@code addListener} overload with a
 * {@code Class} carry their type. A bare {@code Consumer} (lambda or method reference) does not: such a
 * listener is offered events until one fails with a {@link ClassCastException} thrown at the consumer's
 * entry (the synthetic cast of the lambda, whose frame Java hides, so the top frame is this bus's dispatch
 * method). That exception names the target type ("class A cannot be cast to class B"): B becomes the
 * listener's type, so it fails at most once and then is dispatched like any typed listener. (Should the
 * message be missing, the event class alone is remembered as not accepted.) A ClassCastException from inside
 * the listener's own body has that body on top of the stack and propagates as usual.</p>
 */
public class EventBus implements IEventBus {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = ConcurrentHashMap.newKeySet();

    private static final Comparator<Listener> ORDER =
            Comparator.<Listener>comparingInt(l -> l.priority.ordinal()).thenComparingLong(l -> l.sequence);

    private final class Listener {
        final Object owner;
        volatile Class<?> type;              // null until resolved by the guarded cast
        final EventPriority priority;
        final boolean receiveCanceled;
        final long sequence = SEQUENCE.incrementAndGet();
        final Consumer<Event> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
            this.owner = owner;
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
        }
    }

    @Override
    public void register(Object target) {
        if (!registered.add(target)) return;
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        Method[] methods = cls.getMethods();
        // Sorting by name, then by signature, fixes the run order of one object's equal-priority
        // methods; Forge takes them in the order reflection returns.
        Arrays.sort(methods, Comparator.comparing(Method::getName).thenComparing(Method::toString));
        for (Method m : methods) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires "
                        + params.length + " arguments. Event handler methods must require a single argument of an Event subtype.");
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(target, params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(m, receiver, event)));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // The type is left null and worked out at dispatch, while Forge resolves the consumer's
        // event type when it is added and throws if it cannot.
        add(new Listener(consumer, null, priority, receiveCancelled, (Consumer<Event>) (Consumer<?>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                              Consumer<T> consumer) {
        add(new Listener(consumer, eventType, priority, receiveCancelled, (Consumer<Event>) (Consumer<?>) consumer));
    }

    private synchronized void add(Listener listener) {
        List<Listener> copy = new ArrayList<>(listeners);
        copy.add(listener);
        copy.sort(ORDER);
        listeners.clear();
        listeners.addAll(copy);
    }

    @Override
    public synchronized void unregister(Object object) {
        registered.remove(object);
        listeners.removeIf(l -> l.owner == object);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {      // a snapshot: listeners added meanwhile see the next post
            Class<?> type = l.type;
            if (type != null && !type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (type != null) {
                l.call.accept(event);
            } else {
                dispatchGuarded(l, event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /**
     * Worked case: a Consumer<ServerStartedEvent> offered a TickEvent fails its entry cast, and
     * the message names ServerStartedEvent. That class is not an instance match for the TickEvent,
     * so it becomes l.type, and from then on post skips events of other types without calling the
     * consumer.
     */
    private void dispatchGuarded(Listener l, Event event) {
        Class<?> cls = event.getClass();
        Boolean known = l.accepts.get(cls);
        if (known == Boolean.FALSE) return;
        try {
            l.call.accept(event);
        } catch (ClassCastException e) {
            if (known == null && castAtEntry(e, l.call)) {
                Class<?> target = castTarget(e, l.call);
                if (target != null && !target.isInstance(event)) {
                    l.type = target;
                } else {
                    l.accepts.put(cls, Boolean.FALSE);
                }
                return;
            }
            throw e;
        }
        if (known == null) l.accepts.put(cls, Boolean.TRUE);
    }

    /** The failed cast happened at the consumer's entry: in the hidden lambda frame or a bridge method. */
    private static boolean castAtEntry(ClassCastException e, Object consumer) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) return false;
        if (isDispatch(trace[0])) return true;
        return trace.length > 1 && trace[0].getClassName().equals(consumer.getClass().getName())
                && trace[0].getMethodName().equals("accept") && isDispatch(trace[1]);
    }

    private static final java.util.regex.Pattern CAST =
            java.util.regex.Pattern.compile("^class (\\S+) cannot be cast to class (\\S+)");

    /** The class the lambda casts to, read from the exception message; null if it cannot be read. */
    private static Class<?> castTarget(ClassCastException e, Object consumer) {
        String message = e.getMessage();
        if (message == null) return null;
        java.util.regex.Matcher m = CAST.matcher(message);
        if (!m.find()) return null;
        try {
            Class<?> target = Class.forName(m.group(2), false, consumer.getClass().getClassLoader());
            return Event.class.isAssignableFrom(target) ? target : null;
        } catch (ClassNotFoundException | LinkageError ex) {
            return null;
        }
    }

    private static boolean isDispatch(StackTraceElement frame) {
        return frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("dispatchGuarded");
    }
}
