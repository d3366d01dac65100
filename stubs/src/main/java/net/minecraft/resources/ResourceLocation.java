/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.resources.ResourceLocation, only the members this mod calls (namespace:path, validated as Minecraft does). */
package net.minecraft.resources;

import javax.annotation.Nullable;

import net.minecraft.ResourceLocationException;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    /** "ns:path", or "path" in the minecraft namespace. Throws for invalid characters. */
    public ResourceLocation(String location) {
        this(decompose(location, NAMESPACE_SEPARATOR));
    }

    public ResourceLocation(String namespace, String path) {
        this(new String[]{namespace, path});
    }

    private ResourceLocation(String[] parts) {
        String ns = parts[0] == null || parts[0].isEmpty() ? DEFAULT_NAMESPACE : parts[0];
        String p = parts[1];
        if (!m_135843_(ns)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + ns + ":" + p);
        }
        if (!m_135841_(p)) {
            throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + ns + ":" + p);
        }
        this.namespace = ns;
        this.path = p;
    }

    /** tryParse: null instead of an exception. */
    @Nullable
    public static ResourceLocation m_135820_(String location) {
        try {
            return new ResourceLocation(location);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    protected static String[] decompose(String location, char separator) {
        String[] parts = new String[]{DEFAULT_NAMESPACE, location};
        int i = location.indexOf(separator);
        if (i >= 0) {
            parts[1] = location.substring(i + 1);
            if (i >= 1) {
                parts[0] = location.substring(0, i);
            }
        }
        return parts;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + NAMESPACE_SEPARATOR + path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation rl && namespace.equals(rl.namespace) && path.equals(rl.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** Path first, then namespace, as Minecraft orders them. */
    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    /** isValidResourceLocation */
    public static boolean m_135830_(String location) {
        String[] parts = decompose(location, NAMESPACE_SEPARATOR);
        return m_135843_(parts[0] == null || parts[0].isEmpty() ? DEFAULT_NAMESPACE : parts[0]) && m_135841_(parts[1]);
    }

    /** isValidPath */
    public static boolean m_135841_(String path) {
        for (int i = 0; i < path.length(); i++) {
            if (!m_135828_(path.charAt(i))) return false;
        }
        return true;
    }

    /** isValidNamespace */
    public static boolean m_135843_(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            if (!m_135835_(namespace.charAt(i))) return false;
        }
        return true;
    }

    /** validPathChar */
    public static boolean m_135828_(char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.';
    }

    /** validNamespaceChar */
    public static boolean m_135835_(char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.';
    }
}
