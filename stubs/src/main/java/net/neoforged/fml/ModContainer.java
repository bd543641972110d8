// Stand-in for NeoForge's mod container: loads the config files that a mod registers.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {

    /** Loads serverconfig/fileName below the working folder into the spec, writing it first when missing. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(Path.of("serverconfig", fileName));
    }
}
