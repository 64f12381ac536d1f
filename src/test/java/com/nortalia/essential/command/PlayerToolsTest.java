/*
 * Checks several player commands one by one: that loading the mod posts both registers, that isee
 * makes only monsters within a radius glow, that fog off keeps night vision across ticks, and the
 * invsee, hat and list commands, including who may run them.
 */
package com.nortalia.essential.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.nortalia.essential.ServerTest;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.registries.DeferredRegister;

class PlayerToolsTest extends ServerTest {

    @Test
    void loaderBuildsTheModWithBothRegistersOnTheModBus() throws Exception {
        // The posted RegisterEvent records each register that reached it, and the expected list
        // fixes both entries and their order, block before item.
        assertEquals(List.of("block:essentialmod", "item:essentialmod"), ModLoader.load().post(new DeferredRegister.RegisterEvent()).registered);
    }

    @Test
    void iseeMakesOnlyMonstersInTheRadiusGlow() {
        ServerPlayer player = server.join("Seer");
        Monster near = new Monster(server.overworld(), new Vec3(4, 64, 0));
        Monster far = new Monster(server.overworld(), new Vec3(40, 64, 0));
        // Not a Monster but within range, so it shows that isee filters by type and not only by
        // distance.
        LivingEntity cow = new LivingEntity(server.overworld(), new Vec3(2, 64, 0), null);
        List.of(near, far, cow).forEach(server.overworld()::addFreshEntity);
        run(player, "isee 5");
        // Expect 1: with the player near x=0.5, near is about 3.5 blocks away, far about 39.5, and
        // the cow is in range but no monster.
        assertSaid("[Seer] (green) 1 monsters are glowing.");
        assertTrue(near.hasEffect(MobEffects.GLOWING));
        assertFalse(far.hasEffect(MobEffects.GLOWING) || cow.hasEffect(MobEffects.GLOWING));
        run(player, "isee 0");
        // isee takes an integer with a minimum of 1, so 0 is rejected while parsing with the
        // integer type's own message.
        assertSaid("[Seer] (red) Integer must not be less than 1, found 0");
    }

    @Test
    void fogOffKeepsNightVisionUntilFogOn() {
        ServerPlayer player = server.join("Fogger");
        run(player, "fog off");
        // Time passes first, so the check is that night vision is still on afterwards and not only
        // right after the command.
        for (int i = 0; i < 230; i++) server.tick();
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        run(player, "fog on");
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void invseeOpensTheTargetsInventory() {
        ServerPlayer viewer = server.join("Viewer");
        ServerPlayer target = server.join("Viewed");
        run(target, "invsee Viewer");
        // Without op the invsee node is hidden from this player, so the reply is an unknown
        // command rather than a permission message.
        assertSaid("[Viewed] (red) Unknown or incomplete command: invsee Viewer");
        server.getPlayerList().op(viewer);
        run(viewer, "invsee Viewer");
        assertSaid("[Viewer] (red) You cannot open your own inventory this way.");
        run(viewer, "invsee Viewed");
        assertSaid("[Viewer] opens \"Inventory of Viewed\" (36 slots)");
        // Setting slot 5 in the viewer's open container must show in the target's own inventory.
        viewer.containerMenu.getContainer().setItem(5, new ItemStack("minecraft:emerald", 3));
        assertEquals("3 minecraft:emerald", target.getInventory().getItem(5).toString());
    }

    @Test
    void hatPutsOneItemOnTheHeadAndTheOldHatInTheHand() {
        ServerPlayer player = server.join("Hatter");
        run(player, "hat");
        assertSaid("[Hatter] (red) Hold an item in your main hand.");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack("minecraft:carved_pumpkin", 1));
        // The first hat puts the pumpkin on the head; the second puts the helmet on and hands the
        // pumpkin back, as the asserts below expect.
        run(player, "hat");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack("minecraft:diamond_helmet", 1));
        run(player, "hat");
        assertEquals("1 minecraft:diamond_helmet", player.getItemBySlot(EquipmentSlot.HEAD).toString());
        assertEquals("1 minecraft:carved_pumpkin", player.getItemInHand(InteractionHand.MAIN_HAND).toString());
    }

    @Test
    void listNamesTheCommandsAndPlayerCommandsNeedAPlayer() {
        // A null player stands for the console; lines.get(0) is list's reply because lines is new
        // for each test and nothing was said before.
        run(null, "list");
        assertTrue(lines.get(0).startsWith("[Server] (yellow) Commands: trash, chest, chest add"), lines::toString);
        run(null, "hat");
        assertSaid("[Server] (red) A player is required to run this command here");
    }
}
