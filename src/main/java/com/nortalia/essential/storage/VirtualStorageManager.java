package com.nortalia.essential.storage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtualStorageManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(VirtualStorageManager.class);
    private static ScheduledExecutorService SCHED = newSaver();
    private static volatile boolean started = false;

    /**
     * This is called on every VirtualStorage.get. The started flag makes later calls return at
     * once. After stop() the next call starts a new executor and the task again; the hook is
     * added only on the first call.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        boolean restart = SCHED.isShutdown();
        if (restart) SCHED = newSaver();

        // periodic save every 60 seconds
        SCHED.scheduleAtFixedRate(() -> {
            // Everything is caught here because an exception escaping a fixed-rate task cancels
            // all its later runs.
            try {
                VirtualStorage.persistAllOnServerThread();
            } catch (Throwable t) {
                LOGGER.error("Error while persisting virtual storages:", t);
            }
        }, 60, 60, TimeUnit.SECONDS);

        if (restart) return;
        // Shutdown hook to flush synchronously
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                LOGGER.info("Shutdown hook: persisting virtual storages...");
                VirtualStorage.persistAll();
            } catch (Throwable t) {
                LOGGER.error("Error while persisting virtual storages on shutdown:", t);
            } finally {
                // The executor is shut down after the final save, so no periodic save runs
                // alongside it.
                SCHED.shutdown();
            }
        }, "virtual-storage-shutdown"));

        LOGGER.info("VirtualStorageManager started: periodic saves every 60s and shutdown hook registered.");
    }

    /**
     * Threads made by this factory are not daemons.
     */
    private static ScheduledExecutorService newSaver() {
        return Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "virtual-storage-saver"));
    }

    public static synchronized void stop() {
        if (!started) return;
        started = false;
        SCHED.shutdownNow();
    }
}
