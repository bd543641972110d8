/*
 * Builds the operator-only /lorlaren command tree and sends each subcommand to AfkTracker's static
 * per-player state, reading the global timeout from the server config on every run. The set,
 * reset, exempt and unexempt branches change tracker state, then report to the command source and
 * also message the target player. The get and status branches only read. Effective timeouts come
 * from scaling the configured seconds through AfkTracker.effectiveTimeoutMs and are shown in whole
 * seconds. Nothing here kicks anyone, and the commands exist only once register is called with the
 * server's dispatcher.
 */
package com.lorlaren.lorlaren.command;

import com.lorlaren.lorlaren.AfkTracker;
import com.lorlaren.lorlaren.config.LorlaRenConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers all {@code /lorlaren} admin subcommands.
 *
 * Permission level 2+ (server operator) is required for every subcommand.
 *
 * <pre>
 * /lorlaren percentage set  &lt;player&gt; &lt;1-100&gt;  – per-player AFK timeout %
 * /lorlaren percentage reset &lt;player&gt;             – remove override (back to 100%)
 * /lorlaren percentage get   &lt;player&gt;             – query the current override
 * /lorlaren status           &lt;player&gt;             – full status for a player
 * /lorlaren exempt           &lt;player&gt;             – exempt player from kicks this session
 * /lorlaren unexempt         &lt;player&gt;             – remove session exemption
 * /lorlaren reload                                 – show config file path (use /reload to apply)
 * </pre>
 */
public class LorlaRenCommand {

    /**
     * Builds one tree under the lorlaren literal. The requires check on the root guards every
     * subcommand beneath it. Each executes returns 1 as its success count.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the leaf nodes carry executes, so an incomplete command such as /lorlaren
        // percentage set with no player fails to parse and no handler runs.
        dispatcher.register(
                Commands.literal("lorlaren")
                        .requires(src -> src.hasPermission(2))

                        // ── /lorlaren percentage … ──────────────────────────
                        .then(
                                Commands.literal("percentage")

                                        // /lorlaren percentage set <player> <percentage>
                                        .then(Commands.literal("set")
                                                .then(Commands.argument("player", EntityArgument.player())
                                                        .then(Commands.argument("percentage", IntegerArgumentType.integer(1, 100))
                                                                .executes(ctx -> {
                                                                    // The player() argument accepts exactly one online
                                                                    // player, and getPlayer throws a command syntax
                                                                    // error when the selector matches none, so offline
                                                                    // players cannot be targeted.
                                                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                                                    // The argument type already rejects values outside 1
                                                                    // to 100, so setPercentage's clamp never changes a
                                                                    // value that arrives from this command.
                                                                    int pct = IntegerArgumentType.getInteger(ctx, "percentage");

                                                                    // The override must be stored before the lines below
                                                                    // run, because effectiveTimeoutMs reads it back and
                                                                    // the reported seconds should reflect the new
                                                                    // percentage.
                                                                    AfkTracker.setPercentage(target.getUUID(), pct);

                                                                    // Multiplying by 1000L keeps the math in long, since
                                                                    // the config allows up to Integer.MAX_VALUE seconds,
                                                                    // which would overflow an int once converted to
                                                                    // milliseconds.
                                                                    long globalMs = LorlaRenConfig.SERVER.afkTimeoutSeconds.get() * 1000L;
                                                                    // Both divisions truncate. A 300 s global at 41%
                                                                    // gives 123000 ms, shown as 123 s. At 1% of the 10 s
                                                                    // minimum it gives 100 ms, shown as 0 s.
                                                                    long effectiveSeconds = AfkTracker.effectiveTimeoutMs(target.getUUID(), globalMs) / 1000L;

                                                                    // The true flag lets the game relay this feedback to
                                                                    // other operators. The text is built inside a
                                                                    // supplier.
                                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                                            "[LorlaRen] Set " + target.getName().getString()
                                                                                    + "'s AFK timeout to " + pct + "% → " + effectiveSeconds + "s."
                                                                    ), true);

                                                                    // The target gets its own message because the
                                                                    // feedback above goes to the source, who may be a
                                                                    // different player or the console.
                                                                    target.sendSystemMessage(Component.literal(
                                                                            "[LorlaRen] Your AFK timeout has been set to " + pct +
                                                                                    "% of the global limit (" + effectiveSeconds + "s)."
                                                                    ));
                                                                    return 1;
                                                                }))))

                                        // /lorlaren percentage reset <player>
                                        .then(Commands.literal("reset")
                                                .then(Commands.argument("player", EntityArgument.player())
                                                        .executes(ctx -> {
                                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                                            // Removing the override also clears the warning-sent
                                                            // flag, so a warning already given under the old
                                                            // threshold can be sent again under the global one.
                                                            AfkTracker.resetPercentage(target.getUUID());

                                                            // The text always says 100%, whether or not the
                                                            // player had an override before.
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "[LorlaRen] Reset " + target.getName().getString()
                                                                            + "'s AFK timeout to 100% (global default)."
                                                            ), true);

                                                            target.sendSystemMessage(Component.literal(
                                                                    "[LorlaRen] Your AFK timeout has been reset to the global default."
                                                            ));
                                                            return 1;
                                                        })))

                                        // /lorlaren percentage get <player>
                                        .then(Commands.literal("get")
                                                .then(Commands.argument("player", EntityArgument.player())
                                                        .executes(ctx -> {
                                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                                            // A player without an override reads as 100 here, so
                                                            // get cannot tell a reset player apart from one
                                                            // explicitly set to 100.
                                                            int pct = AfkTracker.getPercentage(target.getUUID());

                                                            // The config value is read on every run, so a
                                                            // reloaded afkTimeoutSeconds shows up here without
                                                            // re-registering the command.
                                                            long globalMs = LorlaRenConfig.SERVER.afkTimeoutSeconds.get() * 1000L;
                                                            long effectiveSeconds = AfkTracker.effectiveTimeoutMs(target.getUUID(), globalMs) / 1000L;

                                                            // The false flag keeps this read-only answer with
                                                            // the caller instead of relaying it to other
                                                            // operators.
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "[LorlaRen] " + target.getName().getString()
                                                                            + " has a " + pct + "% timeout → " + effectiveSeconds + "s effective."
                                                            ), false);
                                                            return 1;
                                                        })))
                        )

                        // ── /lorlaren status <player> ───────────────────────
                        .then(Commands.literal("status")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            UUID uuid = target.getUUID();

                                            // An untracked player yields 0, so they show as idle
                                            // for 0s with the full timeout remaining.
                                            long elapsed = AfkTracker.millisSinceActivity(uuid);
                                            long globalMs = LorlaRenConfig.SERVER.afkTimeoutSeconds.get() * 1000L;
                                            long effectiveMs = AfkTracker.effectiveTimeoutMs(uuid, globalMs);
                                            int pct = AfkTracker.getPercentage(uuid);
                                            // Clamped at zero. For example, 310000 ms idle against
                                            // a 300000 ms timeout shows Kick in: 0s rather than a
                                            // negative value.
                                            long remaining = Math.max(0, effectiveMs - elapsed);

                                            // Truncated to whole seconds, so 59999 ms idle
                                            // displays as 59s.
                                            long elapsedSec = elapsed / 1000L;
                                            long remainingSec = remaining / 1000L;

                                            // Status does not show exemption, so an exempt player
                                            // can show Kick in: 0s without ever being kicked.
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "[LorlaRen] " + target.getName().getString()
                                                            + " | AFK for: " + elapsedSec + "s"
                                                            + " | Timeout: " + (effectiveMs / 1000L) + "s (" + pct + "%)"
                                                            + " | Kick in: " + remainingSec + "s"
                                            ), false);
                                            return 1;
                                        })))

                        // ── /lorlaren exempt <player> ───────────────────────
                        .then(Commands.literal("exempt")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            // The exemption lives only in the tracker's set, which
                                            // AfkTracker.remove clears. Exempting an already
                                            // exempt player changes nothing but still reports
                                            // success.
                                            AfkTracker.setExempt(target.getUUID(), true);

                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "[LorlaRen] " + target.getName().getString()
                                                            + " is now exempt from AFK kicks this session."
                                            ), true);

                                            target.sendSystemMessage(Component.literal(
                                                    "[LorlaRen] You have been exempted from AFK kicks this session."
                                            ));
                                            return 1;
                                        })))

                        // ── /lorlaren unexempt <player> ─────────────────────
                        .then(Commands.literal("unexempt")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            // Lifting the exemption also resets the warning flag.
                                            // The branch reports success even if the player was
                                            // never exempt.
                                            AfkTracker.setExempt(target.getUUID(), false);

                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "[LorlaRen] Removed AFK exemption from "
                                                            + target.getName().getString() + "."
                                            ), true);

                                            target.sendSystemMessage(Component.literal(
                                                    "[LorlaRen] Your AFK kick exemption has been removed."
                                            ));
                                            return 1;
                                        })))

                        // ── /lorlaren reload ────────────────────────────────
                        .then(Commands.literal("reload")
                                .executes(ctx -> {
                                    // Reads and reloads nothing; it only prints the path. The path
                                    // must match the file name registered in LorlaRenMod.
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "[LorlaRen] Use /reload to reload the config. "
                                                    + "File: serverconfig/lorlaren/lorlaren-server.toml"
                                    ), false);
                                    // Changes no state and always returns 1, so scripts counting
                                    // results see success even though no reload happened.
                                    return 1;
                                }))
        );
    }
}
