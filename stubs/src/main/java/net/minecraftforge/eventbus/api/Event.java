/* Stand-in for Forge 47 EventBus (not Forge): net.minecraftforge.eventbus.api.Event, with cancellation as Forge has it. */
package net.minecraftforge.eventbus.api;

/**
 * Unlike Forge's Event, this one has no result (getResult, setResult) and no phase.
 */
public class Event {
    private boolean canceled;

    public Event() {
    }

    /** True when this class or a superclass carries {@link Cancelable}. */
    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        canceled = cancel;
    }
}
