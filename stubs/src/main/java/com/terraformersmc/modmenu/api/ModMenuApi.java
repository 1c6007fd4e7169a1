// Stand-in for the host (Mod Menu): the entrypoint interface of the `modmenu` key.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
