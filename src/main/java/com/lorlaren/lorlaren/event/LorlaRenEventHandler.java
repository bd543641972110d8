/*
 * Tracks player activity and disconnects players who stay idle too long, running as a NeoForge
 * event listener. Login, per-tick movement or rotation, chat, clicks, entity interactions, block
 * breaks and placements, and container opens each call AfkTracker.recordActivity with the player's
 * UUID. Movement is detected by comparing each tick's position and rotation against baselines in
 * two static UUID-keyed maps. Login fills these maps, while logout and kicks clear them. Every 20
 * server ticks, onServerTick reads the config, skips disabled, exempt or op players, warns players
 * nearing their timeout, and collects those past it to disconnect after the player loop.
 */
package com.lorlaren.lorlaren.event;

import com.lorlaren.lorlaren.LorlaRenMod;
import com.lorlaren.lorlaren.AfkTracker;
import com.lorlaren.lorlaren.command.LorlaRenCommand;
import com.lorlaren.lorlaren.config.LorlaRenConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Listens to all input events to reset the AFK timer, and runs the
 * periodic tick check to kick idle players.
 */
public class LorlaRenEventHandler {

    // How often the AFK check loop runs (in ticks). 20 ticks = 1 second.
    private static final int CHECK_INTERVAL_TICKS = 20;

    /**
     * Counts server ticks since the last AFK check, so the check runs on every 20th tick.
     */
    private int tickCounter = 0;

    // Track each player's last known position & rotation for movement detection
    private static final Map<UUID, double[]> lastPosition = new ConcurrentHashMap<>();
    /**
     * Entries live from login until logout or kick. Values are replaced with new arrays, never
     * mutated. A missing entry makes onPlayerTick treat the player as having moved.
     */
    private static final Map<UUID, float[]> lastRotation = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    // Command registration
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        LorlaRenCommand.register(event.getDispatcher());
        LorlaRenMod.LOGGER.info("[LorlaRen] Commands registered.");
    }

    // -------------------------------------------------------------------------
    // Player join / leave
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof pattern limits tracking to server-side players and binds the cast in one
        // step.
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID uuid = player.getUUID();
            // Seeding the timestamp and both baselines at login means the first tick compares
            // against the spawn position instead of a missing entry.
            AfkTracker.recordActivity(uuid);
            // Cache initial position & rotation
            lastPosition.put(uuid, new double[]{player.getX(), player.getY(), player.getZ()});
            lastRotation.put(uuid, new float[]{player.getYRot(), player.getXRot()});
            LorlaRenMod.LOGGER.debug("[LorlaRen] Player {} logged in, tracking started.", player.getName().getString());
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID uuid = player.getUUID();
            // Clearing tracker state and both caches on logout means a later login starts from
            // fresh baselines.
            AfkTracker.remove(uuid);
            lastPosition.remove(uuid);
            lastRotation.remove(uuid);
        }
    }

    // -------------------------------------------------------------------------
    // Movement & Rotation detection (per player tick)
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Non-server players return early, so only server-side ticks update activity.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID uuid = player.getUUID();
        // Either array may be null for a player with no cached baseline, and the null checks below
        // then count as movement.
        double[] prevPos = lastPosition.get(uuid);
        float[] prevRot = lastRotation.get(uuid);

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        float yaw = player.getYRot();
        float pitch = player.getXRot();

        // Movement: even tiny coordinate change counts
        boolean moved = prevPos == null
                || Math.abs(x - prevPos[0]) > 0.001
                || Math.abs(y - prevPos[1]) > 0.001
                || Math.abs(z - prevPos[2]) > 0.001;

        // Rotation: counts if either yaw (horizontal) or pitch (vertical) changed more than 0.5°
        boolean looked = prevRot == null
                || Math.abs(yaw - prevRot[0]) > 0.5f
                || Math.abs(pitch - prevRot[1]) > 0.5f;

        // Baselines are only updated when a change is detected, so slow drift accumulates: two
        // ticks of 0.0006 each give 0.0012 from the old baseline and count.
        if (moved || looked) {
            AfkTracker.recordActivity(uuid);
            lastPosition.put(uuid, new double[]{x, y, z});
            lastRotation.put(uuid, new float[]{yaw, pitch});
        }
    }

    // -------------------------------------------------------------------------
    // Chat
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onPlayerChat(ServerChatEvent event) {
        // No instanceof filter here, since the chat event's getPlayer is used directly for its
        // UUID.
        AfkTracker.recordActivity(event.getPlayer().getUUID());
    }

    // -------------------------------------------------------------------------
    // Block / item interactions
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Each interaction handler below follows the same pattern, filtering to server players and
        // refreshing their activity time.
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Block breaks expose the player through getPlayer rather than getEntity.
        if (event.getPlayer() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // The placing entity need not be a player, so non-player placements are filtered out here.
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    // -------------------------------------------------------------------------
    // Container / inventory
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        // Opening a container counts as activity.
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkTracker.recordActivity(player.getUUID());
        }
    }

    // -------------------------------------------------------------------------
    // Periodic AFK check
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Ticks 1 to 19 return early, and on the 20th the counter resets to 0 and the check runs.
        tickCounter++;
        if (tickCounter < CHECK_INTERVAL_TICKS) return;
        tickCounter = 0;

        // Config values are read fresh on each check, so edits take effect by the next cycle.
        LorlaRenConfig cfg = LorlaRenConfig.SERVER;

        boolean serverEnabled = cfg.enabledOnServer.get();
        boolean clientEnabled = cfg.enabledOnClient.get();
        // The 1000L literal forces long arithmetic, for example 300 seconds becomes 300000 ms.
        long globalTimeoutMs = cfg.afkTimeoutSeconds.get() * 1000L;
        boolean warningEnabled = cfg.warningEnabled.get();
        long warningBeforeKickMs = cfg.warningBeforeKickSeconds.get() * 1000L;
        String warningMsg = cfg.warningMessage.get();
        String kickMsg = cfg.kickMessage.get();
        boolean exemptOps = cfg.exemptOps.get();

        // Players are collected here and disconnected after the loop, so the player list is not
        // changed while it is iterated.
        List<ServerPlayer> toKick = new ArrayList<>();

        MinecraftServer server = event.getServer();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Dedicated servers obey enabledOnServer, and integrated servers obey enabledOnClient.
            boolean isDedicatedServer = server.isDedicatedServer();

            // Respect the enabled flags depending on server type
            if (isDedicatedServer && !serverEnabled) continue;
            if (!isDedicatedServer && !clientEnabled) continue;

            UUID uuid = player.getUUID();

            // Skip exempt players
            if (AfkTracker.isExempt(uuid)) continue;

            // Skip ops if configured
            if (exemptOps && server.getPlayerList().isOp(player.getGameProfile())) continue;

            // Elapsed milliseconds since the player's last recorded activity.
            long elapsed = AfkTracker.millisSinceActivity(uuid);

            if (elapsed == 0) {
                // No elapsed time reported — record activity so the player is tracked
                AfkTracker.recordActivity(uuid);
                // The player is checked again on the next cycle, 20 ticks later.
                continue;
            }

            // The per-player timeout is derived from the global one, and reaching it exactly
            // kicks, for example elapsed 300000 with timeout 300000.
            long effectiveTimeoutMs = AfkTracker.effectiveTimeoutMs(uuid, globalTimeoutMs);
            if (elapsed >= effectiveTimeoutMs) {
                toKick.add(player);
                continue;
            }

            // Warning check
            if (warningEnabled && !AfkTracker.hasWarningSent(uuid)) {
                // For example, timeout 300000 and elapsed 250000 leave 50000 ms, which is within a
                // 60000 ms warning window, so the player is warned.
                long timeUntilKick = effectiveTimeoutMs - elapsed;
                if (timeUntilKick <= warningBeforeKickMs) {
                    // Integer division truncates, so 49999 ms is shown as 49 seconds.
                    long secondsRemaining = timeUntilKick / 1000;
                    // Every {time} placeholder in the configured message is replaced.
                    String formatted = warningMsg.replace("{time}", String.valueOf(secondsRemaining));
                    player.sendSystemMessage(Component.literal(formatted));
                    // Marking the warning as sent stops it from repeating every second until the
                    // kick.
                    AfkTracker.setWarningSent(uuid);
                    LorlaRenMod.LOGGER.debug("[LorlaRen] Warned {} ({} seconds remaining).", player.getName().getString(), secondsRemaining);
                }
            }
        }

        // Kick all AFK players safely outside of iteration
        for (ServerPlayer player : toKick) {
            LorlaRenMod.LOGGER.info("[LorlaRen] Kicking {} for being AFK.", player.getName().getString());
            // Tracker state and both caches are cleared before disconnecting, and removing an
            // absent key from these maps does nothing.
            AfkTracker.remove(player.getUUID());
            lastPosition.remove(player.getUUID());
            lastRotation.remove(player.getUUID());
            // The player is disconnected with the configured kick message as literal text.
            player.connection.disconnect(Component.literal(kickMsg));
        }
    }
}
