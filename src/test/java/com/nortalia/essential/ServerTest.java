/*
 * Base for the command tests: each test gets a new server whose text output is collected through
 * lines::add into lines, so assertSaid can search everything said so far. Tests act through run
 * and check results with assertAt and slot.
 */
package com.nortalia.essential;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Starts a server that loads the mod; players type commands and the server ticks. */
public abstract class ServerTest {
    protected final List<String> lines = new ArrayList<>();
    protected MinecraftServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new MinecraftServer(lines::add);
    }

    protected void run(ServerPlayer player, String command) {
        server.runCommand(player, command);
    }

    protected void assertSaid(String line) {
        assertTrue(lines.contains(line), () -> "expected \"" + line + "\" in " + lines);
    }

    protected static void assertAt(double x, double y, double z, ServerPlayer player) {
        Vec3 pos = player.position();
        // Comparing lists checks all three coordinates in one assertion, with exact double
        // equality.
        assertEquals(List.of(x, y, z), List.of(pos.x, pos.y, pos.z));
    }

    protected String slot(ServerPlayer player, int slot) {
        return player.containerMenu.getContainer().getItem(slot).toString();
    }
}
