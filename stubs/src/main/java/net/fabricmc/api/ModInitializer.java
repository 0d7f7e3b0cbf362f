package net.fabricmc.api;

/** Stand-in for Fabric Loader's common entrypoint type. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
