package net.minecraft.resources;

/** Stand-in for Minecraft's namespaced id ("namespace:path"). */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = tryParse(namespace + ":" + path);
        if (id == null) {
            // Throws IllegalArgumentException, where Minecraft throws its own
            // ResourceLocationException.
            throw new IllegalArgumentException("Invalid id " + namespace + ":" + path);
        }
        return id;
    }

    /** Null when a character falls outside a-z, 0-9, '_', '.', '-' ('/' also allowed in the path). */
    public static ResourceLocation tryParse(String text) {
        int colon = text.indexOf(':');
        // ":stone" keeps an empty namespace here, while Minecraft reads an empty namespace as
        // minecraft.
        String namespace = colon >= 0 ? text.substring(0, colon) : "minecraft";
        String path = text.substring(colon + 1);
        return isValid(namespace, false) && isValid(path, true) ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean isValid(String text, boolean allowSlash) {
        for (char c : text.toCharArray()) {
            boolean plain = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-';
            if (!plain && !(allowSlash && c == '/')) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
