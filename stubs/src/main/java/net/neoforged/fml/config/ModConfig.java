// Stand-in for NeoForge's mod config: the kinds of config file.
package net.neoforged.fml.config;

public class ModConfig {

    public enum Type {
        SERVER
    }
}
