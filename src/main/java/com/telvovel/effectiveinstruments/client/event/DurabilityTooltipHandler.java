package com.telvovel.effectiveinstruments.client.event;

import com.telvovel.effectiveinstruments.client.ClientInstrumentData;
import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.packet.SyncInstrumentDataS2CPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Injects the live durability line into every tracked instrument's tooltip, plus a small "how wear
 * works & how to fix it" footer. Skipped entirely when the durability system is disabled.
 */
@Mod.EventBusSubscriber(modid = "effectiveinstruments", value = Dist.CLIENT)
public final class DurabilityTooltipHandler
{
	@SubscribeEvent
	public static void onTooltip(final ItemTooltipEvent event)
	{
		// Bail out before any lookups, so tracked stacks get no durability lines at all while the
		// system is off.
		if (!InstrumentDurability.durabilityEnabled()) return;
		if (!InstrumentDurability.isTracked(event.getItemStack())) return;

		final int current = InstrumentDurability.getCurrent(event.getItemStack());
		final int max = InstrumentDurability.getMax(event.getItemStack());
		// Red at zero or below, gold at a quarter of max or less (integer division: max 100 turns
		// gold at 25), otherwise white. With max below 4 the quarter is 0, so gold never shows.
		final ChatFormatting colour = current <= 0 ? ChatFormatting.RED
				: current <= max / 4 ? ChatFormatting.GOLD
				: ChatFormatting.WHITE;

		final MutableComponent line = Component.m_237110_(
				"tooltip.effectiveinstruments.durability",
				Component.m_237113_(current + "/" + max).m_130940_(colour)
		).m_130940_(ChatFormatting.GRAY);
		event.getToolTip().add(line);

		// The broken notice goes directly under the count, and only when nothing is left.
		if (current <= 0)
		{
			event.getToolTip().add(Component.m_237115_("tooltip.effectiveinstruments.durability.broken")
					.m_130940_(ChatFormatting.DARK_RED));
		}

		// How wear works + how to fix it — small and muted so it doesn't drown the item's own text.
		final ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_());
		// A stack whose item has no registry key gets no config lookup and no repair line.
		final InstrumentDurabilityConfig.Entry entry = itemId == null ? null : InstrumentDurabilityConfig.get(itemId);
		// No repair line when the item has no config entry or the entry names no repair material.
		if (entry != null && entry.repairMaterial() != null)
		{
			final Item mat = ForgeRegistries.ITEMS.getValue(entry.repairMaterial());
			if (mat != null)
			{
				event.getToolTip().add(Component.m_237110_(
						"tooltip.effectiveinstruments.durability.repair", mat.m_41466_(), entry.repairPerUnit()
				).m_130940_(ChatFormatting.DARK_GRAY));
			}
		}

		// Effective per-action wear on THIS server (from its policy), so the player sees the real cost.
		// Shown in the Advanced tooltip only so the everyday tooltip stays uncluttered.
		final SyncInstrumentDataS2CPacket.Policy policy = ClientInstrumentData.policy();
		// Nothing is shown while no policy is available, whatever the flags say.
		if (policy != null && event.getFlags().m_7050_())
		{
			event.getToolTip().add(Component.m_237110_(
					"tooltip.effectiveinstruments.durability.policy",
					policy.costPerNote(), policy.costPerMobilePulse(), policy.offensiveMultiplier(),
					Component.m_237115_(policy.practiceWears()
							? "tooltip.effectiveinstruments.yes" : "tooltip.effectiveinstruments.no")
			).m_130940_(ChatFormatting.DARK_GRAY));
		}

		// The hint is added last on every tracked stack, whether or not the lines above appeared.
		event.getToolTip().add(Component.m_237115_("tooltip.effectiveinstruments.aura_hint")
				.m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
	}

	/**
	 * Holds only static event handlers and is never instantiated.
	 */
	private DurabilityTooltipHandler()
	{
	}
}
