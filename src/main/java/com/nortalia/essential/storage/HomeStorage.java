/*
 * Keeps named home positions in memory, with one store per ServerLevel object, created on first
 * use by get. Private homes are keyed by player UUID and then by name, while shared homes are
 * keyed by name alone. Setting an existing name overwrites its position, and lookups return null
 * for an unknown player or name.
 */
package com.nortalia.essential.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class HomeStorage {


    private static final Map<ServerLevel, HomeStorage> STORAGE = new HashMap<>();

    private final Map<UUID, Map<String, BlockPos>> privateHomes;
    private final Map<String, BlockPos> sharedHomes;

    public HomeStorage() {
        this.privateHomes = new HashMap<>();
        this.sharedHomes = new HashMap<>();
    }

    public static HomeStorage get(ServerLevel level) {
        return STORAGE.computeIfAbsent(level, k -> new HomeStorage());
    }

    // --- Private Homes ---
    public void setHome(UUID playerId, String name, BlockPos pos) {
        // A player's inner map is created only with their first home, so getHome must handle a
        // missing entry.
        privateHomes.computeIfAbsent(playerId, k -> new HashMap<>()).put(name, pos);
    }

    public BlockPos getHome(UUID playerId, String name) {
        var homes = privateHomes.get(playerId);
        return homes == null ? null : homes.get(name);
    }

    // --- Shared Homes ---
    public void setSharedHome(String name, BlockPos pos) {
        sharedHomes.put(name, pos);
    }

    public BlockPos getSharedHome(String name) {
        return sharedHomes.get(name);
    }
}
