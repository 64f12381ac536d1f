/*
 * Checks the storage commands: trash keeps nothing, while chest, backpacks and named chests keep
 * their items, and chest contents survive through the file essential_virtual_storage.dat in the
 * working directory. Some tests build a second MinecraftServer to read what the first one saved,
 * and several call VirtualStorage and VirtualStorageManager directly.
 */
package com.nortalia.essential.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.nortalia.essential.ServerTest;
import com.nortalia.essential.storage.VirtualStorage;
import com.nortalia.essential.storage.VirtualStorageManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

class StorageCommandsTest extends ServerTest {

    @Test
    void trashForgetsWhatWasPutIn() {
        ServerPlayer player = server.join("Trasher");
        run(player, "trash");
        assertSaid("[Trasher] opens \"Trash\" (27 slots)");
        player.containerMenu.getContainer().setItem(0, new ItemStack("minecraft:dirt", 64));
        player.closeContainer();
        run(player, "trash");
        assertTrue(player.containerMenu.getContainer().getItem(0).isEmpty());
    }

    @Test
    void chestKeepsItemsOnDiskForTheNextServer() throws Exception {
        // Removes a file left by earlier tests, so the next server can only find what this test
        // stores.
        new File("essential_virtual_storage.dat").delete();
        ServerPlayer player = server.join("Keeper");
        run(player, "chest");
        player.containerMenu.getContainer().setItem(4, new ItemStack("minecraft:diamond", 5));
        // Ticks on both sides of closeContainer give any saving done on tick or on close a chance
        // to run before the second server starts.
        server.tick();
        player.closeContainer();
        server.tick();

        // The second server writes into the same lines, so assertSaid also sees its messages.
        MinecraftServer next = new MinecraftServer(lines::add);
        ServerPlayer again = next.join("Keeper");
        next.runCommand(again, "chest");
        assertSaid("[Keeper] opens \"Chest\" (27 slots)");
        assertEquals("5 minecraft:diamond", slot(again, 4));
    }

    @Test
    void anUnreadableFileIsKeptAsideAndABigOneIsReadBack() throws Exception {
        // Deleted first so the assert reads the copy made in this run.
        Files.deleteIfExists(Path.of("essential_virtual_storage.dat.unreadable"));
        // Not valid storage data; opening chest must move it aside to the .unreadable name with
        // its text unchanged.
        Files.writeString(Path.of("essential_virtual_storage.dat"), "no storage");
        run(server.join("Reader"), "chest");
        assertEquals("no storage", Files.readString(Path.of("essential_virtual_storage.dat.unreadable")));

        // 40000 slots with one stone each make a large save; slot 39999 is the last one, checked
        // after a new server loads it.
        SimpleContainer big = VirtualStorage.get(server.overworld()).getOrCreateInventory("chest_big", 40000);
        for (int i = 0; i < big.getContainerSize(); i++) big.setItem(i, new ItemStack("minecraft:stone", 1));
        VirtualStorage.persistAll();
        VirtualStorage next = VirtualStorage.get(new MinecraftServer(lines::add).overworld());
        assertEquals("1 minecraft:stone", next.getInventory("chest_big").getItem(39999).toString());
        // Removes the big inventory from the loaded storage once the read-back is checked.
        next.removeInventory("chest_big");
    }

    @Test
    void chestStillOpensAfterTheSaverWasStopped() {
        // With the saver stopped, opening chest is still expected to work.
        VirtualStorageManager.stop();
        run(server.join("Restarter"), "chest");
        assertSaid("[Restarter] opens \"Chest\" (27 slots)");
    }

    @Test
    void chestIsTheSameInEveryLevel() {
        ServerPlayer player = server.join("Traveller");
        run(player, "chest");
        player.containerMenu.getContainer().setItem(0, new ItemStack("minecraft:diamond", 5));
        // The same chest opened from the nether: emptying slot 0 there must show back in the
        // overworld, so one store serves all levels.
        player.teleportTo(server.getLevel("the_nether"), 0, 70, 0, Set.of(), 0, 0, false);
        run(player, "chest");
        player.containerMenu.getContainer().setItem(0, ItemStack.EMPTY);
        player.teleportTo(server.overworld(), 0, 64, 0, Set.of(), 0, 0, false);
        run(player, "chest");
        assertTrue(player.containerMenu.getContainer().getItem(0).isEmpty());
    }

    @Test
    void namedChestsAreAddedListedOpenedAndDeleted() {
        ServerPlayer player = server.join("Namer");
        run(player, "chest open");
        assertSaid("[Namer] (red) You have no named chests.");
        run(player, "chest add tools");
        assertSaid("[Namer] opens \"Chest tools\" (27 slots)");
        player.containerMenu.getContainer().setItem(0, new ItemStack("minecraft:shears", 1));
        // A second add with a taken name is refused.
        run(player, "chest add tools");
        assertSaid("[Namer] (red) A chest with that name already exists.");
        run(player, "chest open");
        assertSaid("[Namer] (green) Your chests: tools");
        player.closeContainer();
        run(player, "chest open tools");
        assertEquals("1 minecraft:shears", slot(player, 0));
        run(player, "chest delete tools");
        assertSaid("[Namer] (green) Chest tools deleted.");
        // Cleared so the count below sees only the next two replies: deleting and opening a
        // removed chest both give the same message.
        lines.clear();
        run(player, "chest delete tools");
        run(player, "chest open tools");
        assertEquals(2, lines.stream().filter("[Namer] (red) No chest named tools."::equals).count());
    }

    @Test
    void backpackAndBpOpenTheSameBackpack() {
        ServerPlayer player = server.join("Packer");
        run(player, "backpack");
        player.containerMenu.getContainer().setItem(2, new ItemStack("minecraft:apple", 3));
        player.closeContainer();
        // Items put in through backpack must be found through bp, so both names open one
        // inventory.
        run(player, "bp");
        assertSaid("[Packer] opens \"Backpack\" (27 slots)");
        assertEquals("3 minecraft:apple", slot(player, 2));
    }

    @Test
    void sharedBackpackIsOneFor54SlotsForAllPlayers() {
        ServerPlayer one = server.join("Sharer");
        ServerPlayer two = server.join("Taker");
        run(one, "sharedbackpack");
        // Slot 53 is the last of 54, written by one player and read by another through abp.
        one.containerMenu.getContainer().setItem(53, new ItemStack("minecraft:gold_ingot", 7));
        run(two, "abp");
        assertSaid("[Taker] opens \"Shared Backpack\" (54 slots)");
        assertEquals("7 minecraft:gold_ingot", slot(two, 53));
    }
}
