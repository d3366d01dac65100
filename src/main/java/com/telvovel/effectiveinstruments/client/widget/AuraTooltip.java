/*
 * Builds the tooltip lines for an aura preset, using the client's synced catalog entry where one
 * exists and the preset's own data where it doesn't. Lines are added in a fixed order: title,
 * offensive badge, description, then either spell details or an effect summary. The spell branch
 * turns tick counts into seconds and picks a cost line from the synced resource mode. The
 * instrument branch joins effect names with Roman-numeral levels.
 */
package com.telvovel.effectiveinstruments.client.widget;

import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.client.ClientAuraCatalog;
import com.telvovel.effectiveinstruments.network.packet.SyncAuraCatalogS2CPacket;
import com.telvovel.effectiveinstruments.spell.SpellAvailability;
import com.telvovel.effectiveinstruments.spell.SpellResourceMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Builds aura tooltips from the client's synced catalog, with {@link AuraPreset} fallbacks
 * when it has no entry. Spells show Level·Radius·Cooldown·Cast plus the resource cost from
 * {@code SpellResourceMode} and an unavailable reason; instruments show their effect list;
 * offensive auras get a badge.
 */
@OnlyIn(Dist.CLIENT)
public final class AuraTooltip {

    public static List<Component> lines(AuraPreset preset) {
        List<Component> lines = new ArrayList<>();
        Optional<ClientAuraCatalog.Entry> entry = ClientAuraCatalog.entry(preset.id());
        // spell is null both when there is no catalog entry and when the entry has no spell view;
        // isSpell uses the catalog's flag when present and the preset's flag otherwise.
        SyncAuraCatalogS2CPacket.SpellView spell = entry.map(ClientAuraCatalog.Entry::spell).orElse(null);
        boolean isSpell = entry.map(ClientAuraCatalog.Entry::isSpell).orElse(preset.isSpell());

        lines.add(title(preset, spell));

        if (preset.isOffensive()) {
            lines.add(Component.m_237115_("tooltip.effectiveinstruments.offensive_aura")
                    .m_130940_(ChatFormatting.RED));
        }
        // An empty description is skipped so the tooltip gets no blank line.
        String desc = preset.description().getString();
        if (!desc.isEmpty()) {
            lines.add(preset.description().m_6881_().m_130940_(ChatFormatting.WHITE));
        }

        if (isSpell) {
            // With no catalog entry the availability falls back to PROVIDER_UNAVAILABLE, and that
            // value decides whether the red reason line below appears.
            SpellAvailability availability = entry.map(ClientAuraCatalog.Entry::availability)
                    .orElse(SpellAvailability.PROVIDER_UNAVAILABLE);
            // The stats, field and cost lines need the synced spell view; without it a spell shows
            // only its availability and persistence lines.
            if (spell != null) {
                lines.add(Component.m_237110_("tooltip.effectiveinstruments.spell.stats",
                                spell.level(),
                                oneDecimal(spell.nativeRadius()),
                                seconds(spell.cooldownTicks()),
                                seconds(spell.castTicks()))
                        .m_130940_(ChatFormatting.GRAY));
                // A field duration of zero or less adds no field line; the same test gates the
                // field placement hint further down.
                if (spell.fieldDurationTicks() > 0) {
                    lines.add(Component.m_237110_("tooltip.effectiveinstruments.spell.field",
                                    seconds(spell.fieldDurationTicks()))
                            .m_130940_(ChatFormatting.GRAY));
                }
                // Resource cost depends on the synced resource mode.
                if (ClientAuraCatalog.resourceMode() == SpellResourceMode.MANA_AND_INSTRUMENT) {
                    // Only MANA_AND_INSTRUMENT shows a numeric mana cost; every other mode shows
                    // the instrument cost line.
                    lines.add(Component.m_237110_("tooltip.effectiveinstruments.spell.cost_mana",
                                    spell.manaCost())
                            .m_130940_(ChatFormatting.BLUE));
                } else {
                    lines.add(Component.m_237115_("tooltip.effectiveinstruments.spell.cost_instrument")
                            .m_130940_(ChatFormatting.BLUE));
                }
            }
            if (!availability.available()) {
                lines.add(Component.m_237115_(availability.translationKey()).m_130940_(ChatFormatting.RED));
            }
            lines.add(Component.m_237115_("tooltip.effectiveinstruments.spell.persistence")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            if (spell != null && spell.fieldDurationTicks() > 0) {
                lines.add(Component.m_237115_("tooltip.effectiveinstruments.spell.field_placement")
                        .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
        } else {
            StringBuilder effectsLine = new StringBuilder();
            for (AuraPreset.EffectEntry e : preset.effects()) {
                // The separator goes before every entry but the first. Amplifiers start at 0, so
                // amplifier 2 is shown as roman(3), "III".
                if (effectsLine.length() > 0) effectsLine.append(", ");
                effectsLine.append(e.effect().m_19482_().getString())
                        .append(' ').append(roman(e.amplifier() + 1));
            }
            // A preset with no effects adds no effects line at all.
            if (effectsLine.length() > 0) {
                lines.add(Component.m_237113_(effectsLine.toString()).m_130940_(ChatFormatting.GRAY));
            }
        }
        return lines;
    }

    /** The preset name alone for instruments; combined with the spell name for spells. */
    public static Component title(AuraPreset preset, SyncAuraCatalogS2CPacket.SpellView spell) {
        // A spell preset whose catalog entry has no spell view also gets the bare name here;
        // otherwise both names are passed as arguments to the combined title key.
        if (spell == null) return preset.displayName();
        return Component.m_237110_("aura.effectiveinstruments.spell_title",
                preset.displayName(), Component.m_237115_(spell.nameKey()));
    }

    /** Ticks to seconds with at most one decimal; whole seconds have none. */
    private static String seconds(int ticks) {
        // Dividing by 20.0 keeps the fraction: 30 ticks gives 1.5 and prints "1.5", while 40 ticks
        // gives 2.0 and prints "2". Locale.ROOT keeps the decimal separator a dot whatever the
        // client's locale.
        double s = ticks / 20.0;
        return s == Math.rint(s)
                ? String.format(Locale.ROOT, "%.0f", s)
                : String.format(Locale.ROOT, "%.1f", s);
    }

    /**
     * Uses the same whole-number test as seconds: a radius of 3.0 prints "3" and 2.5 prints "2.5".
     */
    private static String oneDecimal(float f) {
        return f == Math.rint(f)
                ? String.format(Locale.ROOT, "%.0f", f)
                : String.format(Locale.ROOT, "%.1f", f);
    }

    /**
     * Only 1 through 5 get numerals; anything else, including 0, negatives and 6 or more, prints
     * as plain digits, so 7 gives "7".
     */
    static String roman(int num) {
        return switch (num) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(num);
        };
    }

    private AuraTooltip() {}
}
