// Stand-in for the host (Minecraft): a namespaced id such as minecraft:stone.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

public final class Identifier {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(final String namespace, final String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(final String namespace, final String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Throws IllegalArgumentException here, where Minecraft throws its own exception type
            // for a bad id.
            throw new IllegalArgumentException("Invalid id: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(final String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** Parses "namespace:path" or "path" (default namespace); null when not a valid id. */
    @Nullable
    public static Identifier tryParse(final String id) {
        final int colon = id.indexOf(':');
        final String namespace = colon < 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        final String path = colon < 0 ? id : id.substring(colon + 1);
        if (namespace.isEmpty() && colon >= 0) {
            return validPath(path) ? new Identifier(DEFAULT_NAMESPACE, path) : null;
        }
        return validNamespace(namespace) && validPath(path) ? new Identifier(namespace, path) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    private static boolean validNamespace(final String namespace) {
        return !namespace.isEmpty() && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.'
                || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    private static boolean validPath(final String path) {
        return !path.isEmpty() && path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/'
                || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
