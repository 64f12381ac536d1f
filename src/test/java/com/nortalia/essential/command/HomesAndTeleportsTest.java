/*
 * Drives the home, tpa and death-point commands through run and checks where players end up and
 * what they are told. Homes are expected to land on the block centre, tpa to follow the target's
 * accept or deny and a disconnect, and tot and death to return to where the player died, across
 * levels.
 */
package com.nortalia.essential.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import com.nortalia.essential.ServerTest;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

class HomesAndTeleportsTest extends ServerTest {

    @Test
    void homesTakeThePlayerToTheCentreOfTheirBlock() {
        ServerPlayer player = server.join("Homer");
        ServerPlayer other = server.join("Guest");
        run(player, "home");
        assertSaid("[Homer] (red) You have no home set.");
        player.teleportTo(3.2, 70, -4.7);
        run(player, "sethome");
        // A shared home is saved under a name that another player can reach with home shared, as
        // Guest does below.
        run(player, "sethome shared square");
        player.teleportTo(20, 64, 20);
        run(player, "sethome base");
        player.teleportTo(100, 64, 100);
        run(player, "home");
        // Saved at (3.2, 70, -4.7), the home returns (3.5, 70, -4.5): floor 3 plus 0.5 for x,
        // floor -5 plus 0.5 for z, with y kept at 70.
        assertAt(3.5, 70, -4.5, player);
        run(player, "home base");
        assertAt(20.5, 64, 20.5, player);
        run(player, "home nowhere");
        assertSaid("[Homer] (red) No home named nowhere.");
        run(other, "home shared square");
        assertAt(3.5, 70, -4.5, other);
        run(other, "home shared nowhere");
        assertSaid("[Guest] (red) No shared home named nowhere.");
    }

    @Test
    void tpaIsAcceptedOrDeniedByTheTarget() {
        ServerPlayer asker = server.join("Asker");
        ServerPlayer target = server.join("Target");
        // The target stands in the nether, so accepting must also move the asker across levels.
        target.teleportTo(server.getLevel("the_nether"), 30, 65, 30, Set.of(), 0, 0, false);
        run(asker, "tpa Target");
        assertSaid("[Target] (yellow) Asker wants to teleport to you. Type /tpaccept or /tpdeny.");
        run(target, "tpaccept");
        assertEquals(server.getLevel("the_nether"), asker.level());
        assertAt(30, 65, 30, asker);
        // The first accept used up the request, so a second one finds none.
        run(target, "tpaccept");
        assertSaid("[Target] (red) You have no teleport requests.");

        asker.teleportTo(0, 64, 0);
        run(asker, "tpa Target");
        run(target, "tpdeny");
        assertSaid("[Asker] (red) Target denied your teleport request.");
        assertAt(0, 64, 0, asker);

        run(asker, "tpa Target");
        // The asker leaves with a request pending, so accepting must report that instead of
        // teleporting.
        server.leave(asker);
        run(target, "tpaccept");
        assertSaid("[Target] (red) The player who asked is no longer online.");
        run(target, "tpa Nobody");
        assertSaid("[Target] (red) No player was found");
    }

    @Test
    void totAndDeathGoBackToTheLastDeathPoint() {
        ServerPlayer player = server.join("Dier");
        run(player, "tot");
        assertSaid("[Dier] (red) You have no death point.");
        player.teleportTo(server.getLevel("the_nether"), 12, 40, 12, Set.of(), 0, 0, false);
        player.hurt(new DamageSource("kill"), Float.MAX_VALUE);
        // Death is expected to respawn the player at (0.5, 64, 0.5), away from the death point, so
        // the later checks show a real move back.
        assertAt(0.5, 64, 0.5, player);
        run(player, "tot");
        assertEquals(server.getLevel("the_nether"), player.level());
        assertAt(12, 40, 12, player);
        // Back in the overworld first, so death must bring the player into the nether again from
        // the same stored point.
        player.teleportTo(server.overworld(), 0, 64, 0, Set.of(), 0, 0, false);
        run(player, "death");
        assertEquals(server.getLevel("the_nether"), player.level());
        assertAt(12, 40, 12, player);
    }
}
