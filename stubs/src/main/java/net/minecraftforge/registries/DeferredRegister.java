/* Stand-in for Forge 47 (not Forge): net.minecraftforge.registries.DeferredRegister; its entries are created and registered when
 * RegisterEvent for its registry reaches the mod bus it was registered on. */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();
    private boolean seenRegisterEvent;

    private record Entry<T>(RegistryObject<T> handle, Supplier<? extends T> supplier) {}

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        // A repeated name is accepted here and fails only when RegisterEvent adds it to the
        // registry; Forge's DeferredRegister throws a duplicate registration error at once.
        RegistryObject<I> handle = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.add(new Entry<>((RegistryObject<T>) (RegistryObject<?>) handle, supplier));
        return handle;
    }

    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) return;
        seenRegisterEvent = true;
        for (Entry<T> e : entries) {
            T value = e.supplier().get();
            registry.register(e.handle().getId(), value);
            e.handle().bind(value);
        }
    }
}
