/*
 * Checks the troll commands and freeze through run and server ticks. Break and stone trolls are
 * toggles that a player without op runs here, while fakelag, swap and freeze need op, and without
 * it the node is hidden so the reply is an unknown command. Results are read from startBreaking's
 * speed, from positions after a tick and from levels after a swap.
 */
package com.nortalia.essential.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import com.nortalia.essential.ServerTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

class TrollsTest extends ServerTest {

    @Test
    void breakTrollTriplesBreakSpeedWhileOn() {
        ServerPlayer player = server.join("Breaker");
        run(player, "troll break on");
        assertSaid("[Breaker] (green) Break Troll on.");
        // startBreaking gives the break speed factor: 3.0 while the troll is on, 1.0 after off.
        assertEquals(3.0f, server.startBreaking(player));
        run(player, "troll break off");
        assertEquals(1.0f, server.startBreaking(player));
    }

    @Test
    void stoneTrollKillsOnlyOnAStonecutter() {
        ServerPlayer player = server.join("Stoner");
        run(player, "troll stone on");
        player.teleportTo(5.5, 64, 5.5);
        server.tick();
        assertAt(5.5, 64, 5.5, player);
        // The stonecutter goes at (5, 64, 5), the block the player stands in; the next tick is
        // expected to kill them, and they respawn at (0.5, 64, 0.5).
        server.overworld().setBlockAndUpdate(new BlockPos(5, 64, 5), new BlockState(Blocks.STONECUTTER));
        server.tick();
        assertAt(0.5, 64, 0.5, player);
        run(player, "troll stone off");
        player.teleportTo(5.5, 64, 5.5);
        server.tick();
        assertAt(5.5, 64, 5.5, player);
    }

    @Test
    void fakeLagPullsBackWhileOnAndNeverWhenOff() {
        ServerPlayer troll = server.join("Troller");
        ServerPlayer lagger = server.join("Lagger");
        // fakelag toggles: the first op run turns it on, the second off, as the two replies show.
        run(troll, "troll fakelag Lagger");
        assertSaid("[Troller] (red) Unknown or incomplete command: troll fakelag Lagger");
        server.getPlayerList().op(troll);
        run(troll, "troll fakelag Lagger");
        assertSaid("[Troller] (green) FakeLag on for Lagger.");
        // Any pull-back within 400 ticks counts as on; off must give none over the same ticks.
        assertTrue(pulledBack(lagger, 400));
        run(troll, "troll fakelag Lagger");
        assertSaid("[Troller] (green) FakeLag off for Lagger.");
        assertFalse(pulledBack(lagger, 400));
    }

    /**
     * Each tick moves the player one block further in x, ticks the server and notes whether x
     * moved off that value; one such tick makes the result true. At x=10 it sets 11, and if the
     * tick leaves x elsewhere it counts.
     */
    private boolean pulledBack(ServerPlayer player, int ticks) {
        boolean pulled = false;
        for (int i = 0; i < ticks; i++) {
            double x = player.getX() + 1;
            player.teleportTo(x, 64, 0);
            server.tick();
            pulled |= player.getX() != x;
        }
        return pulled;
    }

    @Test
    void swapExchangesPlacesAndFacingAlsoAcrossLevels() {
        ServerPlayer one = server.join("SwapOne");
        ServerPlayer two = server.join("SwapTwo");
        ServerLevel nether = server.getLevel("the_nether");
        run(two, "troll swap SwapOne SwapTwo");
        assertSaid("[SwapTwo] (red) Unknown or incomplete command: troll swap SwapOne SwapTwo");
        server.getPlayerList().op(one);
        one.teleportTo(1, 64, 1);
        // Before: one in the overworld at (1, 64, 1) facing 90, two in the nether at (2, 70, 2)
        // facing 180 with pitch 10; after the swap each has the other's level, place and yaw.
        one.setYRot(90);
        two.teleportTo(nether, 2, 70, 2, Set.of(), 180, 10, false);
        run(one, "troll swap SwapOne SwapTwo");
        assertSaid("[SwapOne] (yellow) You swapped places with SwapTwo.");
        assertEquals(nether, one.level());
        assertAt(2, 70, 2, one);
        assertEquals(180f, one.getYRot());
        assertEquals(server.overworld(), two.level());
        assertAt(1, 64, 1, two);
        assertEquals(90f, two.getYRot());
        // With both already in the nether, the second swap covers the same-level case.
        two.teleportTo(nether, 3, 70, 3, Set.of(), 0, 0, false);
        run(one, "troll swap SwapOne SwapTwo");
        assertAt(3, 70, 3, one);
        assertEquals(0f, one.getYRot());
        assertAt(2, 70, 2, two);
        run(one, "troll swap SwapOne SwapOne");
        assertSaid("[SwapOne] (red) Cannot swap a player with himself.");
    }

    @Test
    void allTurnsBreakAndStoneTrollsOn() {
        ServerPlayer player = server.join("AllTroll");
        // all turns on both toggles checked below: triple break speed and the stonecutter kill.
        run(player, "troll all");
        assertSaid("[AllTroll] (green) All trolls on.");
        assertEquals(3.0f, server.startBreaking(player));
        player.teleportTo(7.5, 64, 7.5);
        server.overworld().setBlockAndUpdate(new BlockPos(7, 64, 7), new BlockState(Blocks.STONECUTTER));
        server.tick();
        assertAt(0.5, 64, 0.5, player);
    }

    @Test
    void freezeHoldsThePlayerAtTheSpotUntilToggledOff() {
        ServerPlayer admin = server.join("Admin");
        ServerPlayer frozen = server.join("Frozen");
        run(frozen, "freeze Admin");
        assertSaid("[Frozen] (red) Unknown or incomplete command: freeze Admin");
        server.getPlayerList().op(admin);
        run(admin, "freeze Frozen");
        // The frozen player is told, not the admin who ran it.
        assertSaid("[Frozen] (red) You are frozen.");
        server.tick();
        frozen.teleportTo(9, 64, 9);
        server.tick();
        // The move to (9, 64, 9) is undone by the tick, leaving the player at the spot where they
        // joined.
        assertAt(0.5, 64, 0.5, frozen);
        // A second freeze toggles it off, so the same move now stays.
        run(admin, "freeze Frozen");
        frozen.teleportTo(9, 64, 9);
        server.tick();
        assertAt(9, 64, 9, frozen);
        run(admin, "freeze Nobody");
        assertSaid("[Admin] (red) No player was found");
    }
}
