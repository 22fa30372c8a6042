/*
 * Routes the mod's log messages through one Log4j logger with a version prefix and, when the
 * separate-file stats setting is on, tags them with markers so a lazily created file appender
 * writes them to logs/nottodaymob.log. Each public logging method checks that setting, calls
 * initModFileLogging (which returns early once the appender exists) and logs with a marker;
 * otherwise it logs plainly. The appender's filter re-reads the same settings per event, so marked
 * messages reach the file only while the setting stays on. Debug output is gated per category by
 * enabled().
 */
package dev.callazo.nottodaymob.util;

import dev.callazo.nottodaymob.config.NtmConfigState;

import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;

public final class LogHandler {

    /**
     * Resolved once when the class initializes, from whichever mod namespace is active at that
     * moment; the logger and its file logger config are keyed by this name.
     */
    private static final String MOD_ID = ModLoadingContext.get().getActiveNamespace();
    private static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    private static final String BUILD_TAG = "P260616_release_106";
    /**
     * Falls back to "?" when no mod container with that id is loaded.
     */
    private static final String VERSION =
            ModList.get().getModContainerById("nottodaymob")
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("?");

    private static String prefix() {
        return "[NTM v" + VERSION + " @" + BUILD_TAG + "]";
    }

    private static final String FILE_APPENDER = "NTM_FILE";
    /**
     * Markers tell NtmFileFilter which setting governs an event; unmarked events are never written
     * to the file.
     */
    private static final Marker GENERAL_FILE_MARKER = MarkerManager.getMarker("NTM_GENERAL_FILE");
    private static final Marker DEBUG_FILE_MARKER = MarkerManager.getMarker("NTM_DEBUG_FILE");
    private static final Marker STATS_FILE_MARKER = MarkerManager.getMarker("NTM_STATS_FILE");

    private LogHandler() {}

    public enum DebugCat {
        GENERAL,
        CONFIG,
        SPAWN,
        WEIGHT,
        WORLGEN,
        STATS
    }

    /**
     * Can be called repeatedly: it returns early once an appender with this name is registered in
     * the configuration.
     */
    public static void initModFileLogging() {
        if (!shouldCreateFileLogger()) return;

        try {
            // The cast requires Log4j core to back the API; any failure here, including the cast,
            // is caught below and logged as a warning instead of reaching the caller.
            LoggerContext ctx =
                    (LoggerContext) LogManager.getContext(false);

            Configuration cfg = ctx.getConfiguration();

            if (cfg.getAppender(FILE_APPENDER) != null) return;

            PatternLayout layout = PatternLayout.newBuilder()
                    .setConfiguration(cfg)
                    .setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%t/%level] [%c] %msg%n")
                    .build();

            // setAppend(false) truncates the file when the appender is first built in a process,
            // so each run starts a fresh file.
            FileAppender appender = FileAppender.newBuilder()
                    .setName(FILE_APPENDER)
                    .setFileName("logs/nottodaymob.log")
                    .setLayout(layout)
                    .setAppend(false)
                    .setConfiguration(cfg)
                    .setFilter(new NtmFileFilter())
                    .build();

            appender.start();
            cfg.addAppender(appender);

            LoggerConfig lc =
                    cfg.getLoggers().get(MOD_ID);

            // A new logger config is created at DEBUG; an existing one keeps its level but is made
            // additive, so in both cases events still reach the parent appenders as well as the
            // file.
            if (lc == null) {
                lc = new LoggerConfig(
                        MOD_ID,
                        Level.DEBUG,
                        true
                );
                cfg.addLogger(MOD_ID, lc);
            } else {
                lc.setAdditive(true);
            }

            // Null level and filter mean the appender reference filters nothing itself; selection
            // is left to NtmFileFilter.
            lc.addAppender(appender, null, null);

            // Without updateLoggers, existing loggers keep the old configuration and never write
            // to the new appender.
            ctx.updateLoggers();

        } catch (Throwable t) {
            LOGGER.warn("[NTM] Failed to configure mod file logger (logs/nottodaymob.log)", t);
        }
    }

    /**
     * Only STATS is on, so dbg drops every other category before formatting.
     */
    private static boolean enabled(DebugCat cat) {
        return switch (cat) {
            case GENERAL -> false;
            case CONFIG  -> false;
            case SPAWN   -> false;
            case WEIGHT  -> false;
            case WORLGEN -> false;
            case STATS   -> true;
        };
    }

    private static boolean shouldCreateFileLogger() {
        return NtmConfigState.statsLoggingToSeparateFile();
    }

    private static boolean shouldWriteDebugToFile() {
        return false;
    }

    private static boolean shouldWriteStatsToFile() {
        return NtmConfigState.statsLoggingToSeparateFile();
    }

    /**
     * forceInfo picks INFO over DEBUG; a non-null marker makes the event eligible for the file.
     */
    private static void log(boolean forceInfo, Marker fileMarker, String msg) {
        if (!forceInfo) {
            if (fileMarker != null) {
                LOGGER.debug(fileMarker, msg);
            } else {
                LOGGER.debug(msg);
            }
        } else {
            if (fileMarker != null) {
                LOGGER.info(fileMarker, msg);
            } else {
                LOGGER.info(msg);
            }
        }
    }

    /**
     * Unlike warn and error, info and stats add the version prefix.
     */
    public static void info(String str) {
        String msg = prefix() + " " + str;
        if (shouldCreateFileLogger()) {
            initModFileLogging();
            LOGGER.info(GENERAL_FILE_MARKER, msg);
        } else {
            LOGGER.info(msg);
        }
    }

    public static void stats(String str) {
        String msg = prefix() + "[" + DebugCat.STATS.name() + "] " + str;
        if (shouldWriteStatsToFile()) {
            initModFileLogging();
            LOGGER.info(STATS_FILE_MARKER, msg);
        } else {
            LOGGER.info(msg);
        }
    }

    /**
     * Routes through GENERAL, which enabled() reports as off, so this call returns without
     * logging.
     */
    public static void debug(String str) {
        dbg(DebugCat.GENERAL, str);
    }

    /**
     * NEUTRAL lets the remaining level and filter checks decide, while DENY stops the event for
     * this appender only.
     */
    private static final class NtmFileFilter extends AbstractFilter {
        @Override
        public Result filter(LogEvent event) {
            // Null events and events with no marker are refused.
            if (event == null) return Result.DENY;
            Marker marker = event.getMarker();
            if (marker == null) return Result.DENY;

            if (marker.isInstanceOf(GENERAL_FILE_MARKER)) {
                return shouldCreateFileLogger() ? Result.NEUTRAL : Result.DENY;
            }
            if (marker.isInstanceOf(DEBUG_FILE_MARKER)) {
                // shouldWriteDebugToFile returns false, so debug-marked events are refused.
                return shouldWriteDebugToFile() ? Result.NEUTRAL : Result.DENY;
            }
            if (marker.isInstanceOf(STATS_FILE_MARKER)) {
                return shouldWriteStatsToFile() ? Result.NEUTRAL : Result.DENY;
            }

            return Result.DENY;
        }
    }

    /**
     * With promote fixed at false, messages go out at DEBUG and appear only if the logger config
     * lets DEBUG through; STATS messages are never file-marked here.
     */
    public static void dbg(DebugCat cat, String msg) {
        if (!enabled(cat)) return;

        String out = prefix() + "[" + cat.name() + "] " + msg;

        boolean promote = false;
        Marker fileMarker = null;

        if (cat != DebugCat.STATS && shouldWriteDebugToFile()) {
            initModFileLogging();
            fileMarker = DEBUG_FILE_MARKER;
        }

        log(promote, fileMarker, out);
    }

    public static void warn(String msg) {
        if (shouldCreateFileLogger()) {
            initModFileLogging();
            LOGGER.warn(GENERAL_FILE_MARKER, msg);
        } else {
            LOGGER.warn(msg);
        }
    }

    public static void error(String msg) {
        if (shouldCreateFileLogger()) {
            initModFileLogging();
            LOGGER.error(GENERAL_FILE_MARKER, msg);
        } else {
            LOGGER.error(msg);
        }
    }

    /**
     * Passes the throwable to Log4j so its stack trace is logged with the message.
     */
    public static void error(String msg, Throwable t) {
        if (shouldCreateFileLogger()) {
            initModFileLogging();
            LOGGER.error(GENERAL_FILE_MARKER, msg, t);
        } else {
            LOGGER.error(msg, t);
        }
    }
}
