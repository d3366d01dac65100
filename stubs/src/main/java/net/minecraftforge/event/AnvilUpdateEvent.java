/* Stand-in for Forge 47 (not Forge): net.minecraftforge.event.AnvilUpdateEvent (posted when the anvil's inputs change; a set output replaces vanilla's). */
package net.minecraftforge.event;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class AnvilUpdateEvent extends Event {
    private final ItemStack left;
    private final ItemStack right;
    @Nullable
    private final String name;
    private ItemStack output;
    private int cost;
    private int materialCost;

    /**
     * The player argument is dropped and there is no getPlayer, unlike Forge's event, which keeps
     * the player.
     */
    public AnvilUpdateEvent(ItemStack left, ItemStack right, @Nullable String name, int cost, Player player) {
        this.left = left;
        this.right = right;
        this.name = name;
        this.cost = cost;
        this.output = ItemStack.f_41583_;
        this.materialCost = 0;
    }

    public ItemStack getLeft() { return left; }

    public ItemStack getRight() { return right; }

    @Nullable
    public String getName() { return name; }

    public ItemStack getOutput() { return output; }

    public void setOutput(ItemStack output) { this.output = output; }

    public int getCost() { return cost; }

    public void setCost(int cost) { this.cost = cost; }

    public int getMaterialCost() { return materialCost; }

    public void setMaterialCost(int materialCost) { this.materialCost = materialCost; }
}
