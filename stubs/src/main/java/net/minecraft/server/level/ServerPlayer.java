// Stand-in for Minecraft's server-side player: its server, its connection and the messages it is sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile) {
        super(gameProfile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    /** Shows the message on the server's output as {@code [to <name>] <text>}. */
    public void sendSystemMessage(Component message) {
        server.sendSystemMessage(Component.literal("[to " + getName().getString() + "] " + message.getString()));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }
}
