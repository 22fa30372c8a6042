/*
 * Base class for the server tests. A static log4j appender copies each log event, as level and
 * formatted message, into LOGGED. start() wipes the world folder, optionally writes the mod's
 * config, clears LOGGED and builds a fresh MinecraftServer. Tests then drive it with run or
 * expect, change config with reload and search captured lines with logged, and stopServer stops
 * any server still set after each test.
 */
package dev.callazo.nottodaymob;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;

/**
 * Starts the stand-in server in the working folder (target/test-server) with a config file of the
 * given lines, as a server owner would, and keeps what was logged.
 */
public abstract class ServerTest {
    protected static final Path CONFIG = Path.of("world", "serverconfig", "nottodaymob-server.toml");
    /**
     * Shared by all tests and filled from the appender; a copy-on-write list lets logged() stream
     * a snapshot while appends go on.
     */
    protected static final List<String> LOGGED = new CopyOnWriteArrayList<>();

    static {
        AbstractAppender capture = new AbstractAppender("test-capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOGGED.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        capture.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // Added at Level.ALL to the root logger so every logger's events reach it; updateLoggers
        // applies the change to loggers that already exist.
        context.getConfiguration().getRootLogger().addAppender(capture, Level.ALL, null);
        context.updateLoggers();
    }

    protected MinecraftServer server;

    protected MinecraftServer start(String... configLines) {
        try {
            // Reverse order deletes entries before their folders, as File.delete fails on a
            // non-empty folder; with no world folder the stream is empty.
            try (Stream<Path> old = Files.exists(Path.of("world")) ? Files.walk(Path.of("world")) : Stream.empty()) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
            if (configLines.length > 0) {
                Files.createDirectories(CONFIG.getParent());
                Files.write(CONFIG, List.of(configLines));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Cleared before the server is built, so lines it logs while starting, such as the alive
        // line, are kept.
        LOGGED.clear();
        server = new MinecraftServer();
        return server;
    }

    /** Rewrites the config file and runs reload. */
    protected void reload(String... configLines) {
        try {
            Files.write(CONFIG, List.of(configLines));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        expect("reload", "reloaded");
    }

    protected String run(String command) {
        return server.execute(command);
    }

    /** Runs each command and checks the line that it prints. */
    protected void expect(String command, String printed) {
        assertEquals(printed, run(command), command);
    }

    protected static List<String> logged(String containing) {
        return LOGGED.stream().filter(line -> line.contains(containing)).toList();
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            run("stop");
            server = null;
        }
    }
}
