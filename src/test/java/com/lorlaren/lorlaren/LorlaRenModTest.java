package com.lorlaren.lorlaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod as the server does: constructed once with a mod bus and a container, its
 * commands registered on a dedicated server, then events and commands from there.
 */
class LorlaRenModTest {

    private static final List<String> output = new ArrayList<>();
    private static final MinecraftServer server = new MinecraftServer(true, output::add);

    @BeforeAll
    static void start() {
        new LorlaRenMod(BusBuilder.builder().build(), new ModContainer());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
    }

    @BeforeEach
    void clearOutput() {
        output.clear();
    }

    /** Runs a command at the server console and returns what the console and players were told. */
    private static List<String> console(String command) throws Exception {
        server.getDispatcher().execute(command, server.createCommandSourceStack());
        return output;
    }

    // ─── Start ────────────────────────────────────────────────────────────────

    @Test
    void startWritesTheServerConfigAndRegistersTheCommand() throws Exception {
        String toml = Files.readString(Path.of("serverconfig/lorlaren/lorlaren-server.toml"));
        assertTrue(toml.contains("afkTimeoutSeconds = 300"), toml);

        assertEquals(List.of("[LorlaRen] Use /reload to reload the config. "
                + "File: serverconfig/lorlaren/lorlaren-server.toml"), console("lorlaren reload"));
    }
}
