// Stand-in for Minecraft's player connection: only its end.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {

    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Takes the player off the player list, which posts the logout, and shows the reason. */
    public void disconnect(Component reason) {
        player.server.getPlayerList().remove(player);
        player.server.sendSystemMessage(Component.literal(player.getName().getString() + " lost connection: " + reason.getString()));
    }
}
