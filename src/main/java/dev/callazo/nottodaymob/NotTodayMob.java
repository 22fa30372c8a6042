/*
 * Mod entry point whose constructor does all setup: it starts mod file logging and registers the
 * server config spec. It routes that spec's config events on the mod bus to NtmConfig and
 * registers the spawn, suppression and worldgen event classes on the game event bus. It then
 * clears the stats counters before logging startup.
 */
package dev.callazo.nottodaymob;

import dev.callazo.nottodaymob.config.NtmConfig;
import dev.callazo.nottodaymob.event.NtmSpawnEvents;
import dev.callazo.nottodaymob.event.NtmSuppressionEvents;
import dev.callazo.nottodaymob.event.NtmWorldgenEvents;
import dev.callazo.nottodaymob.stats.NtmStats;
import dev.callazo.nottodaymob.util.LogHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod("nottodaymob")
public final class NotTodayMob {

    public NotTodayMob(IEventBus modEventBus, ModContainer modContainer) {
        LogHandler.initModFileLogging();

        modContainer.registerConfig(ModConfig.Type.SERVER, NtmConfig.SERVER_SPEC);
        modEventBus.addListener(NtmConfig::onConfigEvent);

        // Registering a Class object subscribes its static handler methods rather than an
        // instance.
        NeoForge.EVENT_BUS.register(NtmSpawnEvents.class);
        NeoForge.EVENT_BUS.register(NtmSuppressionEvents.class);
        NeoForge.EVENT_BUS.register(NtmWorldgenEvents.class);

        NtmStats.resetAll();
        LogHandler.info("is alive!");
    }
}
