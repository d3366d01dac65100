/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.chat.contents.TranslatableContents, a translation key with arguments, rendered through the loaded language (%s, %1$s, %%). */
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static final Object[] NO_ARGS = new Object[0];

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? NO_ARGS : args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public void appendText(StringBuilder out) {
        String format = Language.m_128107_().m_6834_(key);
        StringBuilder sb = new StringBuilder();
        try {
            decompose(format, sb);
        } catch (IllegalArgumentException e) {
            // As Minecraft: a malformed format renders as the raw format string.
            sb.setLength(0);
            sb.append(format);
        }
        out.append(sb);
    }

    private void decompose(String format, StringBuilder out) {
        Matcher m = FORMAT_PATTERN.matcher(format);
        int next = 0;
        int pos = 0;
        while (m.find(pos)) {
            // Text between placeholders is copied as it is. Minecraft throws
            // IllegalArgumentException when that text, or the tail after the last match, still
            // holds a '%' (as in "%5d"), and then renders the whole format raw. This stub keeps
            // the stray '%' and still fills the other placeholders.
            out.append(format, pos, m.start());
            String type = m.group(2);
            String whole = format.substring(m.start(), m.end());
            if ("%".equals(type) && "%%".equals(whole)) {
                out.append('%');
            } else if ("s".equals(type)) {
                String index = m.group(1);
                int i = index != null ? Integer.parseInt(index) - 1 : next++;
                out.append(argText(i));
            } else {
                throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
            }
            pos = m.end();
        }
        out.append(format.substring(pos));
    }

    private String argText(int i) {
        if (i < 0 || i >= args.length) {
            throw new IllegalArgumentException("Index out of range: " + i);
        }
        Object a = args[i];
        if (a instanceof Component c) return c.getString();
        return a == null ? "null" : a.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(key) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
