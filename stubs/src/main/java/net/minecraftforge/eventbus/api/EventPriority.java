/* Stand-in for Forge 47 EventBus (not Forge): net.minecraftforge.eventbus.api.EventPriority (listeners run from HIGHEST to LOWEST). */
package net.minecraftforge.eventbus.api;

/**
 * Forge also has HIGHEST, LOW and LOWEST.
 */
public enum EventPriority {
    HIGH,
    NORMAL
}
