package com.lorlaren.lorlaren.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Mod configuration using NeoForge's ModConfigSpec builder API.
 * Config is stored in TOML format at: serverconfig/lorlaren/lorlaren-server.toml
 */
public class LorlaRenConfig {

    /**
     * Both fields are assigned in the static block below.
     */
    public static final ModConfigSpec SERVER_SPEC;
    public static final LorlaRenConfig SERVER;

    // ── AFK Timeout ──────────────────────────────────────────────────────────
    /** Seconds of inactivity before a player gets kicked. */
    public final ModConfigSpec.IntValue afkTimeoutSeconds;

    // ── Warning ──────────────────────────────────────────────────────────────
    /** Whether to show a warning message before kicking. */
    public final ModConfigSpec.BooleanValue warningEnabled;
    /** How many seconds BEFORE the kick to send the warning. */
    public final ModConfigSpec.IntValue warningBeforeKickSeconds;
    /** Message shown to the player before they get kicked. Use {time} for seconds remaining. */
    public final ModConfigSpec.ConfigValue<String> warningMessage;

    // ── Kick message ─────────────────────────────────────────────────────────
    /** Message shown when the player is kicked. */
    public final ModConfigSpec.ConfigValue<String> kickMessage;

    // ── Options ──────────────────────────────────────────────────────────────
    /** Whether ops / admins are exempt from AFK kicks. */
    public final ModConfigSpec.BooleanValue exemptOps;
    /** Whether the mod is enabled on servers. */
    public final ModConfigSpec.BooleanValue enabledOnServer;
    /** Whether the mod is enabled on clients (integrated server). */
    public final ModConfigSpec.BooleanValue enabledOnClient;

    static {
        // Order matters: the constructor defines every value on the builder first, and build then
        // produces SERVER_SPEC. Values defined after build would not be part of the spec.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SERVER = new LorlaRenConfig(builder);
        SERVER_SPEC = builder.build();
    }

    public LorlaRenConfig(ModConfigSpec.Builder builder) {
        // Each push opens a TOML section and must be matched by pop. Otherwise later keys would
        // nest inside the open section.
        builder.comment("AFK Kick Configuration").push("general");

        // Accepts 10 up to Integer.MAX_VALUE seconds. The command code multiplies this by 1000L as
        // a long.
        afkTimeoutSeconds = builder
                .comment("How many seconds of inactivity before a player is kicked.",
                         "Default: 300 (5 minutes)")
                .defineInRange("afkTimeoutSeconds", 300, 10, Integer.MAX_VALUE);

        exemptOps = builder
                .comment("If true, server operators (OPs) will not be kicked for being AFK.")
                .define("exemptOps", false);

        enabledOnServer = builder
                .comment("If true, the mod will be active when running as a dedicated server.")
                .define("enabledOnServer", true);

        enabledOnClient = builder
                .comment("If true, the mod will be active when running as a client (singleplayer / LAN host).")
                .define("enabledOnClient", true);

        builder.pop();

        builder.comment("Warning message shown before kick").push("warning");

        warningEnabled = builder
                .comment("If true, a warning message will be sent to the player before they are kicked.")
                .define("warningEnabled", true);

        // Accepts 5 up to Integer.MAX_VALUE seconds.
        warningBeforeKickSeconds = builder
                .comment("How many seconds before the kick to send the warning message.",
                         "Must be less than afkTimeoutSeconds. Default: 60")
                .defineInRange("warningBeforeKickSeconds", 60, 5, Integer.MAX_VALUE);

        warningMessage = builder
                .comment("The message shown to the player before they are kicked.",
                         "Use {time} to insert the number of seconds remaining.")
                .define("warningMessage", "You are going to get kicked in {time} seconds due to inactivity!");

        builder.pop();

        builder.comment("Kick message shown to the player when disconnected").push("kick");

        kickMessage = builder
                .comment("The message shown to the player when they are kicked for being AFK.")
                .define("kickMessage", "You have been kicked for being AFK.");

        builder.pop();
    }
}
