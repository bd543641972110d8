/*
 * Tests the AFK mod end to end against stub servers. The mod is built and its commands registered
 * once in start; after that, each test joins players, posts NeoForge events or runs ticks and
 * console commands. It then checks AfkTracker's per-UUID state and the lines gathered in the
 * shared output list. The config, that list and both servers are static and shared, so reset
 * restores the config and empties the list before each test. Nothing removes players between
 * tests, and idle time is wall-clock milliseconds, so tests sleep past a 10 s timeout scaled by a
 * per-player percentage.
 */
package com.lorlaren.lorlaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlaren.lorlaren.config.LorlaRenConfig;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod as the server does: constructed once with a mod bus and a container, its
 * commands registered on a dedicated server, then events and commands from there. Every test
 * uses players of its own.
 */
class LorlaRenModTest {

    /**
     * The mod's server config is changed directly through set in tests; reset puts back each
     * setting a test may change.
     */
    private static final LorlaRenConfig cfg = LorlaRenConfig.SERVER;
    private static final List<String> output = new ArrayList<>();
    /**
     * Both servers write their console lines, and players' messages as "[to Name] text", to this
     * one list, in the order they happen.
     */
    private static final MinecraftServer server = new MinecraftServer(true, output::add);
    /**
     * This server is built with false, so isDedicatedServer is false; it has no commands and
     * serves only the enabledOnServer and enabledOnClient test.
     */
    private static final MinecraftServer integrated = new MinecraftServer(false, output::add);

    @BeforeAll
    static void start() throws Exception {
        // The file is deleted before the mod is built, so the file read by the first test was
        // written by this run and is no leftover.
        Files.deleteIfExists(Path.of("serverconfig/lorlaren/lorlaren-server.toml"));
        // The mod is built once for the whole class, and every test relies on the listeners and
        // config this call sets up.
        new LorlaRenMod(BusBuilder.builder().build(), new ModContainer());
        // Only the dedicated server's dispatcher gets the mod's commands, which is why console and
        // the refusal test use server.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
    }

    /** The defaults, but a 10 s timeout; at 1% that is 100 ms. */
    @BeforeEach
    void reset() {
        // Message assertions compare against this whole list, so it must start empty.
        output.clear();
        // A 10 s timeout keeps percentages easy to trace: 1% is 100 ms, 25% is 2.5 s and 50% is 5
        // s.
        cfg.afkTimeoutSeconds.set(10);
        cfg.warningEnabled.set(true);
        // A 60 s window exceeds the 10 s timeout, so a warning is due at the first check of any
        // idle player.
        cfg.warningBeforeKickSeconds.set(60);
        cfg.exemptOps.set(false);
        cfg.enabledOnServer.set(true);
        cfg.enabledOnClient.set(true);
    }

    private static ServerPlayer join(MinecraftServer on, String name) {
        // A random UUID keeps AfkTracker entries, which are keyed by id, apart from other tests'
        // players.
        ServerPlayer player = new ServerPlayer(on, new GameProfile(UUID.randomUUID(), name));
        on.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A player whose timeout is 100 ms. */
    private static ServerPlayer idle(MinecraftServer on, String name) {
        ServerPlayer player = join(on, name);
        // 10 000 ms × 1 / 100 gives the 100 ms, so a later 150 ms sleep puts the player past it.
        AfkTracker.setPercentage(player.getUUID(), 1);
        return player;
    }

    /** Twenty server ticks: exactly one AFK check. */
    private static void check(MinecraftServer on) {
        // Players left online by earlier tests on this server are ticked and checked too, so
        // assertions go by this test's own names and ids.
        for (int i = 0; i < 20; i++) on.tickServer();
    }

    private static boolean online(ServerPlayer player) {
        // A kicked or disconnected player leaves its server's list, so this is false after either.
        return player.server.getPlayerList().getPlayers().contains(player);
    }

    private static List<String> messagesTo(String name) {
        // The closing bracket keeps the prefix for Warned from matching WarnedAgain.
        return output.stream().filter(line -> line.startsWith("[to " + name + "] ")).toList();
    }

    /** Runs a command at the server console and returns what the console and players were told. */
    private static List<String> console(String command) throws CommandSyntaxException {
        // The console source has no player, so the stub gives it permission level 4.
        server.getDispatcher().execute(command, server.createCommandSourceStack());
        // The live shared list is returned with every earlier line in it, which is why tests clear
        // output before a second command.
        return output;
    }

    // ─── Start ────────────────────────────────────────────────────────────────

    @Test
    void startWritesTheServerConfigAndRegistersTheCommand() throws Exception {
        String toml = Files.readString(Path.of("serverconfig/lorlaren/lorlaren-server.toml"));
        // The assertion expects the 300 s default in the file, even though reset has already set
        // 10 s in memory.
        assertTrue(toml.contains("afkTimeoutSeconds = 300"), toml);

        // The reload subcommand answers only with this hint naming the file.
        assertEquals(List.of("[LorlaRen] Use /reload to reload the config. "
                + "File: serverconfig/lorlaren/lorlaren-server.toml"), console("lorlaren reload"));
    }

    // ─── Activity ─────────────────────────────────────────────────────────────

    @Test
    void loginAndEveryActivityResetTheIdleTimeAndLogoutClearsIt() throws Exception {
        ServerPlayer player = join(server, "Active");
        UUID id = player.getUUID();
        List<Runnable> activities = List.of(
                () -> {
                    // Moves and turns are noticed on a tick, hence the tickServer after each;
                    // 0.002 and 0.6 lie just past the 0.001 and 0.5 thresholds of the next test.
                    player.setPos(0, 0, 0.002);
                    server.tickServer();
                },
                () -> {
                    player.setRot(0, 0.6f);
                    server.tickServer();
                },
                () -> NeoForge.EVENT_BUS.post(new ServerChatEvent(player)),
                () -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player)),
                () -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player)),
                () -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player)),
                () -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player)),
                () -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player)),
                () -> NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player)),
                () -> NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player)),
                () -> NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player)));
        // Each step first shows 20 ms of idleness, so a drop below 20 ms can only come from that
        // step's activity.
        for (int i = 0; i < activities.size(); i++) {
            Thread.sleep(20);
            assertTrue(AfkTracker.millisSinceActivity(id) >= 20, "idle before activity " + i);
            activities.get(i).run();
            assertTrue(AfkTracker.millisSinceActivity(id) < 20, "activity " + i);
        }

        // Sleeping first makes the 0 after logout differ from the idle time a still-tracked player
        // would show.
        Thread.sleep(20);
        player.connection.disconnect(Component.literal("Disconnected"));
        // Logout drops the player's entry, which then reads as 0 ms.
        assertEquals(0, AfkTracker.millisSinceActivity(id));
    }

    @Test
    void onlyMovesPastAThousandthAndTurnsPastHalfADegreeCountEvenWhenSlow() throws Exception {
        ServerPlayer player = join(server, "Drifting");
        Thread.sleep(20);
        // Each axis moves 0.001 and each angle turns 0.5, equal to the thresholds but not past
        // them, so this tick counts as no activity.
        player.setPos(0.001, -0.001, 0.001);
        player.setRot(0.5f, -0.5f);
        server.tickServer();
        assertTrue(AfkTracker.millisSinceActivity(player.getUUID()) >= 20);

        // Half a thousandth since the last tick, but past the threshold since the last activity.
        player.setPos(0.0015, 0, 0);
        server.tickServer();
        assertTrue(AfkTracker.millisSinceActivity(player.getUUID()) < 20);
    }

    // ─── Periodic check ───────────────────────────────────────────────────────

    @Test
    void warningComesOncePerIdleSessionWithTheTimeLeft() throws Exception {
        join(server, "Warned");
        // After 5 ms idle, 9 995 ms of the 10 s timeout are left; the message truncates that to 9
        // seconds.
        Thread.sleep(5);
        check(server);
        // A second check in the same idle stretch must add no message.
        check(server);
        assertEquals(List.of("[to Warned] You are going to get kicked in 9 seconds due to inactivity!"), messagesTo("Warned"));
    }

    @Test
    void warningComesAgainAfterActivityAndNotWhenDisabledOrTooEarly() throws Exception {
        ServerPlayer again = join(server, "WarnedAgain");
        Thread.sleep(5);
        check(server);
        // Chat resets the idle time and re-arms the once-per-session warning, so the next check
        // warns again.
        NeoForge.EVENT_BUS.post(new ServerChatEvent(again));
        Thread.sleep(5);
        check(server);
        assertEquals(2, messagesTo("WarnedAgain").size());

        // With a 5 s window, 9.995 s left is still too early for a warning.
        cfg.warningBeforeKickSeconds.set(5);
        join(server, "TooEarly");
        Thread.sleep(5);
        check(server);
        assertEquals(List.of(), messagesTo("TooEarly"));

        cfg.warningBeforeKickSeconds.set(60);
        // The 60 s window is back, so only the disabled flag stops this warning.
        cfg.warningEnabled.set(false);
        join(server, "Unwarned");
        Thread.sleep(5);
        check(server);
        assertEquals(List.of(), messagesTo("Unwarned"));
    }

    @Test
    void idlePlayerIsKickedPastTheEffectiveTimeoutEvenUnwarned() throws Exception {
        ServerPlayer player = idle(server, "Idle");
        // 150 ms is past the 100 ms effective timeout.
        Thread.sleep(150);
        check(server);
        assertTrue(output.contains("Idle lost connection: You have been kicked for being AFK."), output::toString);
        // No warning reaches the player even though the 60 s window is open, because the kick
        // comes at that same first check.
        assertEquals(List.of(), messagesTo("Idle"));
        assertFalse(online(player));
        // The kick clears the tracker entry the way a logout does.
        assertEquals(0, AfkTracker.millisSinceActivity(player.getUUID()));
    }

    @Test
    void exemptedPlayersAndOperatorsWhenExemptOpsAreSpared() throws Exception {
        ServerPlayer exempted = idle(server, "Exempted");
        AfkTracker.setExempt(exempted.getUUID(), true);
        ServerPlayer operator = idle(server, "Operator");
        server.getPlayerList().op(operator.getGameProfile());
        // exemptOps spares operators only while it is set; the setExempt exemption above holds on
        // its own.
        cfg.exemptOps.set(true);
        Thread.sleep(150);
        check(server);
        assertTrue(online(exempted) && online(operator));

        // No further sleep is needed: both players are still past 100 ms, so this check kicks the
        // operator at once.
        cfg.exemptOps.set(false);
        check(server);
        assertTrue(online(exempted));
        assertFalse(online(operator));
    }

    @Test
    void enabledOnServerAndOnClientFollowTheServerType() throws Exception {
        // With enabledOnServer off and enabledOnClient on, only the integrated server kicks its
        // idle player.
        cfg.enabledOnServer.set(false);
        ServerPlayer dedicatedPlayer = idle(server, "OnDedicated");
        ServerPlayer integratedPlayer = idle(integrated, "OnIntegrated");
        Thread.sleep(150);
        check(server);
        check(integrated);
        assertTrue(online(dedicatedPlayer));
        assertFalse(online(integratedPlayer));

        cfg.enabledOnServer.set(true);
        cfg.enabledOnClient.set(false);
        // A new integrated player is needed because the first was kicked; by now the dedicated one
        // from above has been idle about 300 ms and goes at the next dedicated check.
        integratedPlayer = idle(integrated, "OnIntegrated2");
        Thread.sleep(150);
        check(server);
        check(integrated);
        assertFalse(online(dedicatedPlayer));
        assertTrue(online(integratedPlayer));
    }

    // ─── Commands ─────────────────────────────────────────────────────────────

    @Test
    void percentageSetStoresItAndTellsTheEffectiveSecondsTruncated() throws Exception {
        ServerPlayer player = join(server, "Quarter");
        // 25% of 10 s is 2.5 s, shown truncated as 2s; the console's line comes first, then the
        // player's.
        assertEquals(List.of("[LorlaRen] Set Quarter's AFK timeout to 25% → 2s.",
                "[to Quarter] [LorlaRen] Your AFK timeout has been set to 25% of the global limit (2s)."),
                console("lorlaren percentage set Quarter 25"));
        assertEquals(25, AfkTracker.getPercentage(player.getUUID()));
    }

    @Test
    void effectiveTimeoutScalesInWholeMilliseconds() {
        UUID id = UUID.randomUUID();
        // An id never given a percentage counts as 100%.
        assertEquals(300_000, AfkTracker.effectiveTimeoutMs(id, 300_000));
        AfkTracker.setPercentage(id, 41);
        // 41 × 300 000 / 100 is exactly 123 000 ms.
        assertEquals(123_000, AfkTracker.effectiveTimeoutMs(id, 300_000));
    }

    @Test
    void percentageResetGoesBackToTheGlobalTimeout() throws Exception {
        ServerPlayer player = join(server, "Reset");
        AfkTracker.setPercentage(player.getUUID(), 50);
        assertEquals(List.of("[LorlaRen] Reset Reset's AFK timeout to 100% (global default).",
                "[to Reset] [LorlaRen] Your AFK timeout has been reset to the global default."),
                console("lorlaren percentage reset Reset"));
        // After reset the player reads 100, the same as a player never given a percentage.
        assertEquals(100, AfkTracker.getPercentage(player.getUUID()));
    }

    @Test
    void percentageGetShowsPercentageAndEffectiveSeconds() throws Exception {
        AfkTracker.setPercentage(join(server, "Half").getUUID(), 50);
        // 50% of 10 s gives the 5s.
        assertEquals(List.of("[LorlaRen] Half has a 50% timeout → 5s effective."), console("lorlaren percentage get Half"));
    }

    @Test
    void statusShowsIdleTimeTimeoutAndTimeLeftHeldAtZero() throws Exception {
        ServerPlayer player = join(server, "Status");
        Thread.sleep(5);
        // After about 5 ms, idle time shows as 0s and the 9.995 s left truncates to 9s.
        assertEquals(List.of("[LorlaRen] Status | AFK for: 0s | Timeout: 10s (100%) | Kick in: 9s"),
                console("lorlaren status Status"));

        AfkTracker.setPercentage(player.getUUID(), 1);
        // After 1150 ms at 1%, 1.15 s idle shows as 1s and the 100 ms timeout as 0s; the negative
        // time left is held at 0, and with no tick run the player stays online.
        Thread.sleep(1150);
        // console returns the whole list, so the first status line has to be removed.
        output.clear();
        assertEquals(List.of("[LorlaRen] Status | AFK for: 1s | Timeout: 0s (1%) | Kick in: 0s"),
                console("lorlaren status Status"));
    }

    @Test
    void exemptAndUnexemptTellBothAndAnExemptionEndsAtLogout() throws Exception {
        ServerPlayer player = join(server, "Free");
        assertEquals(List.of("[LorlaRen] Free is now exempt from AFK kicks this session.",
                "[to Free] [LorlaRen] You have been exempted from AFK kicks this session."), console("lorlaren exempt Free"));
        assertTrue(AfkTracker.isExempt(player.getUUID()));

        output.clear();
        assertEquals(List.of("[LorlaRen] Removed AFK exemption from Free.",
                "[to Free] [LorlaRen] Your AFK kick exemption has been removed."), console("lorlaren unexempt Free"));
        assertFalse(AfkTracker.isExempt(player.getUUID()));

        // Exempting again and then logging out shows that the exemption does not outlive the
        // session.
        console("lorlaren exempt Free");
        player.connection.disconnect(Component.literal("Disconnected"));
        assertFalse(AfkTracker.isExempt(player.getUUID()));
    }

    @Test
    void nonOperatorsPercentagesOutsideOneToHundredAndOfflinePlayersAreRefused() {
        ServerPlayer guest = join(server, "Guest");
        // Guest is not an operator, so the command is hidden from them and execution throws.
        assertThrows(CommandSyntaxException.class, () -> server.getDispatcher()
                .execute("lorlaren percentage set Guest 50", guest.createCommandSourceStack()));
        // 0 and 101 fall outside the 1 to 100 bounds of the argument.
        assertThrows(CommandSyntaxException.class, () -> console("lorlaren percentage set Guest 0"));
        assertThrows(CommandSyntaxException.class, () -> console("lorlaren percentage set Guest 101"));
        // Nobody is not online, so resolving the player throws.
        assertThrows(CommandSyntaxException.class, () -> console("lorlaren percentage set Nobody 50"));
        assertEquals(100, AfkTracker.getPercentage(guest.getUUID()));
        // These commands go straight to the dispatcher, so failures throw instead of printing, and
        // the list stays empty.
        assertEquals(List.of(), output);
    }
}
