package com.lorlaren.lorlaren;

import com.lorlaren.lorlaren.config.LorlaRenConfig;
import com.lorlaren.lorlaren.event.LorlaRenEventHandler;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(LorlaRenMod.MOD_ID)
public class LorlaRenMod {

    public static final String MOD_ID = "lorlaren";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registers the server config under an lorlaren subfolder and puts one handler instance on the
     * game event bus. The path in the log line must match the registered file name.
     */
    public LorlaRenMod(IEventBus modEventBus, ModContainer modContainer) {
        // Register server config (server side)
        modContainer.registerConfig(ModConfig.Type.SERVER, LorlaRenConfig.SERVER_SPEC, "lorlaren/lorlaren-server.toml");

        // Register event handler
        NeoForge.EVENT_BUS.register(new LorlaRenEventHandler());

        LOGGER.info("[LorlaRen] Mod initialized. Config: serverconfig/lorlaren/lorlaren-server.toml");
    }
}
