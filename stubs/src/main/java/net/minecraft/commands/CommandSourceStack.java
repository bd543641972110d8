// Stand-in for Minecraft's command source: the server console, or a player who types a command.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {

    private final MinecraftServer server;
    /** The player who typed the command, or null for the console. */
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The console and operators have level 4, other players 0. */
    public boolean hasPermission(int level) {
        int own = player == null || server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0;
        return own >= level;
    }

    /** Tells the source; with broadcast, also every other online operator as {@code [<source name>: <text>]}. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        sendSystemMessage(text);
        if (!broadcast) return;
        String name = player == null ? "Server" : player.getName().getString();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && server.getPlayerList().isOp(other.getGameProfile())) {
                other.sendSystemMessage(Component.literal("[" + name + ": " + text.getString() + "]"));
            }
        }
    }

    public void sendSystemMessage(Component message) {
        if (player == null) {
            server.sendSystemMessage(message);
        } else {
            player.sendSystemMessage(message);
        }
    }
}
