// Stand-in for the Minecraft server: loads one mod, ticks 20 times a second and takes console lines.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {

    /** Console verbs that post one event for the named player. */
    private static final Map<String, Function<ServerPlayer, Event>> ACTIONS = Map.of(
            "useblock", PlayerInteractEvent.RightClickBlock::new,
            "useitem", PlayerInteractEvent.RightClickItem::new,
            "hitblock", PlayerInteractEvent.LeftClickBlock::new,
            "useentity", PlayerInteractEvent.EntityInteract::new,
            "useentityat", PlayerInteractEvent.EntityInteractSpecific::new,
            "break", BlockEvent.BreakEvent::new,
            "place", BlockEvent.EntityPlaceEvent::new,
            "open", PlayerContainerEvent.Open::new);

    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final boolean dedicated;
    private final Consumer<String> output;

    /** A dedicated server, or an integrated one (single player or LAN host); its console prints to output. */
    public MinecraftServer(boolean dedicated, Consumer<String> output) {
        this.dedicated = dedicated;
        this.output = output;
    }

    /** Arguments: the @Mod class's name, then --integrated for an integrated server. */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(!Arrays.asList(args).contains("--integrated"), System.out::println);
        IEventBus modEventBus = BusBuilder.builder().build();
        Class.forName(args[0]).getConstructor(IEventBus.class, ModContainer.class).newInstance(modEventBus, new ModContainer());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
            while (in.hasNextLine()) lines.add(in.nextLine());
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();

        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) return;
                server.handleConsoleInput(line);
            }
            server.tickServer();
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void sendSystemMessage(Component message) {
        output.accept(message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    /** One tick: PlayerTickEvent.Post for every online player, then ServerTickEvent.Post. */
    public void tickServer() {
        // Only Post events are posted here; NeoForge's server also posts PlayerTickEvent.Pre and
        // ServerTickEvent.Pre each tick, and Minecraft's tickServer takes a time-left supplier.
        for (ServerPlayer player : playerList.getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Runs one console line: a player's action (see the README) or else a command typed at the console. */
    public void handleConsoleInput(String line) {
        line = line.trim();
        String[] words = line.split(" +");
        String verb = words[0];
        // These verbs exist only in this stub; a real server console runs every line as a command.
        int needed = switch (verb) {
            case "move" -> 5;
            case "look" -> 4;
            case "chat", "as" -> 3;
            case "join", "leave", "op" -> 2;
            default -> ACTIONS.containsKey(verb) ? 2 : 0;
        };
        if (needed == 0) {
            if (!line.isBlank()) runCommand(line, createCommandSourceStack());
            return;
        }
        if (words.length < needed) {
            output.accept("Missing arguments: " + line);
            return;
        }
        if (verb.equals("join")) {
            // The id hashes the bare name; Minecraft's offline-mode id hashes "OfflinePlayer:"
            // followed by the name.
            UUID id = UUID.nameUUIDFromBytes(words[1].getBytes(StandardCharsets.UTF_8));
            playerList.placeNewPlayer(new ServerPlayer(this, new GameProfile(id, words[1])));
            return;
        }
        ServerPlayer player = playerList.getPlayerByName(words[1]);
        if (player == null) {
            output.accept(words[1] + " is not online");
            return;
        }
        String rest = needed == 3 ? line.split(" +", 3)[2] : "";
        try {
            switch (verb) {
                case "leave" -> player.connection.disconnect(Component.literal("Disconnected"));
                case "op" -> playerList.op(player.getGameProfile());
                case "move" -> player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "look" -> player.setRot(Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                case "chat" -> {
                    output.accept("<" + words[1] + "> " + rest);
                    NeoForge.EVENT_BUS.post(new ServerChatEvent(player));
                }
                case "as" -> runCommand(rest, player.createCommandSourceStack());
                default -> NeoForge.EVENT_BUS.post(ACTIONS.get(verb).apply(player));
            }
        } catch (NumberFormatException e) {
            output.accept("Not a number: " + line);
        }
    }

    private void runCommand(String command, CommandSourceStack source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }
}
