// Stand-in for Minecraft's TranslatableContents (net.minecraft.network.chat.contents): a translation key with arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    /** Loaded translations (key -> pattern with %s / %1$s); a host may fill it from lang files. Unknown keys show the key plus args. */
    public static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }
    public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    private static String argText(Object arg) { return arg instanceof Component c ? c.getString() : String.valueOf(arg); }

    @Override public String resolveText() {
        String pattern = TRANSLATIONS.getOrDefault(key, fallback);
        // With no translation and no fallback, this stub shows the key followed by each argument's
        // text after a space. Minecraft shows only the key.
        if (pattern == null) {
            StringBuilder sb = new StringBuilder(key);
            for (Object arg : args) sb.append(' ').append(argText(arg));
            return sb.toString();
        }
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) replacement = "%";
            else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An out-of-range index becomes an empty string here, and %d is accepted.
                // Minecraft treats both as format errors and shows the pattern text unchanged.
                replacement = index >= 0 && index < args.length ? argText(args[index]) : "";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && java.util.Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }
    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
