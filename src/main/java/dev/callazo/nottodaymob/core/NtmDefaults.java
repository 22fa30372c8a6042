package dev.callazo.nottodaymob.core;

/**
 * Shared defaults and compile-time constants.
 */
public final class NtmDefaults {
    /**
     * Mod identifier string shared by the other classes.
     */
    public static final String MOD_ID = "nottodaymob";
    public static final boolean DEBUG = false;
    public static final String BUILD_TAG = "P260616_release_106";
    public static final boolean DEBUG_LOG_FILE = false;
    /**
     * Each category flag is true whenever DEBUG is; changing one trailing false to true turns on
     * only that category.
     */
    public static final boolean DBG_GENERAL  = DEBUG || false;
    public static final boolean DBG_CONFIG   = DEBUG || false;
    public static final boolean DBG_SPAWN    = DEBUG || false;
    public static final boolean DBG_WEIGHT   = DEBUG || false;
    public static final boolean DBG_WORLGEN  = DEBUG || false;

    /** Dry-run mode for the worldgen spawner cleanup. */
    public static final boolean WORLDGEN_SPAWNER_REMOVAL_DRY_RUN = false;

    /** Number of worldgen spawner removal candidates processed per server tick. */
    public static final int WORLDGEN_SPAWNER_REMOVALS_PER_TICK = 1;

    /** Minimum accepted mob spawn multiplier value. */
    public static final double MIN_MULTIPLIER = 0.0;

    /** Maximum accepted mob spawn multiplier value. */
    public static final double MAX_MULTIPLIER = 10.0;

    /** Minimum accepted custom mob spawn chance multiplier. */
    public static final double MIN_SPAWN_CHANCE_MULTIPLIER = 0.0;

    /** Maximum accepted custom mob spawn chance multiplier. */
    public static final double MAX_SPAWN_CHANCE_MULTIPLIER = 1.0;

    /** Default maximum number of entries in stats top lists. */
    public static final int STATS_TOP_LIMIT = 5;

    /**
     * Holds constants only and is never instantiated.
     */
    private NtmDefaults() {
    }
}
