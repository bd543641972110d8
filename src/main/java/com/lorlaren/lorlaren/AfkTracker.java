package com.lorlaren.lorlaren;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the last-activity time for every connected player.
 *
 * All state is held in {@link ConcurrentHashMap}-backed collections.
 */
public class AfkTracker {

    /** UUID -> epoch-millis of last recorded activity. */
    private static final Map<UUID, Long> lastActivity = new ConcurrentHashMap<>();

    /** UUID -> whether the "you will be kicked soon" warning has been sent for the current idle session. */
    private static final Map<UUID, Boolean> warningSent = new ConcurrentHashMap<>();

    /**
     * UUID -> AFK timeout as a percentage (1–100) of the global config value.
     * Absent entries default to 100% (i.e. full timeout).
     */
    private static final Map<UUID, Integer> percentageOverride = new ConcurrentHashMap<>();

    /** UUIDs of players exempt from ALL AFK kicks for the current session. */
    private static final Set<UUID> exempted = ConcurrentHashMap.newKeySet();

    // ─── Activity tracking ────────────────────────────────────────────────────

    /**
     * Call this whenever the player is doing something (moving, attacking, etc.).
     * Resets the idle timer AND clears the warning-sent flag.
     */
    public static void recordActivity(UUID playerId) {
        // Stores wall-clock millis, so a change to the system clock shifts every idle time that
        // millisSinceActivity computes.
        lastActivity.put(playerId, System.currentTimeMillis());
        // Stores false instead of removing the entry. Each activity therefore starts a new idle
        // session in which one warning can be sent again.
        warningSent.put(playerId, false);
    }

    /**
     * Returns how many milliseconds the player has been idle.
     * Returns 0 if the player is untracked (treat as just-active).
     */
    public static long millisSinceActivity(UUID playerId) {
        Long last = lastActivity.get(playerId);
        // An untracked player counts as idle for 0 ms, so callers see the full timeout remaining
        // until activity is first recorded.
        if (last == null) return 0L;
        return System.currentTimeMillis() - last;
    }

    /** Whether the warning message has already been sent this idle session. */
    public static boolean hasWarningSent(UUID playerId) {
        return warningSent.getOrDefault(playerId, false);
    }

    /** Mark that the warning message has been sent for this idle session. */
    public static void setWarningSent(UUID playerId) {
        warningSent.put(playerId, true);
    }

    // ─── Per-player percentage override ───────────────────────────────────────

    /**
     * Returns the effective AFK timeout in milliseconds for this player,
     * scaled from {@code globalTimeoutMs} by their percentage override.
     * Falls back to 100% (unchanged) if no override exists.
     *
     * @param globalTimeoutMs the full global timeout in milliseconds
     */
    public static long effectiveTimeoutMs(UUID playerId, long globalTimeoutMs) {
        int pct = percentageOverride.getOrDefault(playerId, 100);
        // Scales in whole milliseconds and the division drops any fraction. For example, 300000 ms
        // at 25% gives 75000 ms, and at 41% 123000 ms.
        return globalTimeoutMs * pct / 100;
    }

    /**
     * Set the AFK timeout percentage for a player (1–100).
     * Also clears the warning-sent flag so the new threshold is used immediately.
     */
    public static void setPercentage(UUID playerId, int percentage) {
        // Clamps to 1–100 so a caller that skips the command's range check cannot store 0, a
        // negative value or more than 100.
        percentageOverride.put(playerId, Math.max(1, Math.min(100, percentage)));
        warningSent.put(playerId, false); // recompute warning window with new timeout
    }

    /** Get the current percentage override for a player (defaults to 100). */
    public static int getPercentage(UUID playerId) {
        // Uses the same default of 100 as effectiveTimeoutMs, so a missing entry and an explicit
        // 100 behave identically.
        return percentageOverride.getOrDefault(playerId, 100);
    }

    /** Remove any percentage override, restoring the player to the global timeout. */
    public static void resetPercentage(UUID playerId) {
        percentageOverride.remove(playerId);
        warningSent.put(playerId, false);
    }

    // ─── Per-player exemption ─────────────────────────────────────────────────

    /**
     * Mark a player as exempt (no AFK kicks this session) or lift the exemption.
     * The exemption is in-memory only and resets when the server restarts.
     */
    public static void setExempt(UUID playerId, boolean exempt) {
        if (exempt) {
            exempted.add(playerId);
        } else {
            exempted.remove(playerId);
            warningSent.put(playerId, false); // restart fresh once exemption lifts
        }
    }

    /** Whether this player is exempt from AFK kicks this session. */
    public static boolean isExempt(UUID playerId) {
        return exempted.contains(playerId);
    }

    // ─── Cleanup ──────────────────────────────────────────────────────────────

    /**
     * Remove stored state for a player (call on logout).
     * Exemptions are also cleared so they do not leak into the next session.
     */
    public static void remove(UUID playerId) {
        // Once this runs, millisSinceActivity returns 0, hasWarningSent returns false and isExempt
        // returns false for this id until new state is recorded.
        lastActivity.remove(playerId);
        warningSent.remove(playerId);
        exempted.remove(playerId);
        // percentageOverride is not cleared here. Use /lorlaren percentage reset to clear.
    }
}
