/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.commands.SharedSuggestionProvider, suggestion helpers (a word matches at its start or after an underscore). */
package net.minecraft.commands;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** getOnlinePlayerNames */
    Collection<String> m_5982_();

    /** suggestResource: ids whose full text (when the input has a colon), namespace or, for minecraft ids, path match. */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> resources, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean full = input.indexOf(':') > -1;
        for (ResourceLocation rl : resources) {
            if (full) {
                if (m_82954_(input, rl.toString())) builder.suggest(rl.toString());
            } else if (m_82954_(input, rl.m_135827_())
                    || rl.m_135827_().equals("minecraft") && m_82954_(input, rl.m_135815_())) {
                builder.suggest(rl.toString());
            }
        }
        return builder.buildFuture();
    }

    /** suggest */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> strings, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : strings) {
            if (m_82954_(input, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    /** matchesSubStr: the input starts the text, or starts it right after an underscore. */
    static boolean m_82954_(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            i = text.indexOf('_', i);
            if (i < 0) return false;
        }
        return true;
    }
}
