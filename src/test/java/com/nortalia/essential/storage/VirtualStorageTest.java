/*
 * Tests VirtualStorage's tag format without a server: inventory and item build the tags that load
 * reads (key, size and an items list of Slot, id and count). The tests check what load drops, that
 * save and load keep slot positions, and how listInventoryNames filters by prefix.
 */
package com.nortalia.essential.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

class VirtualStorageTest {

    private static CompoundTag inventory(String key, int size, CompoundTag... items) {
        CompoundTag tag = new CompoundTag();
        tag.putString("key", key);
        tag.putInt("size", size);
        ListTag list = new ListTag();
        for (CompoundTag item : items) list.add(item);
        tag.put("items", list);
        return tag;
    }

    private static CompoundTag item(int slot, String id) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Slot", slot);
        tag.putString("id", id);
        // Every item gets count 2, which is why the asserts expect 2 minecraft:stone.
        tag.putInt("count", 2);
        return tag;
    }

    @Test
    void loadSkipsEmptyKeysEmptySizesAndSlotsOutOfRange() {
        ListTag inventories = new ListTag();
        // chest_a has size 3, so only slots 0 to 2 fit: slot 1 loads, 3 and -1 are dropped, and
        // slot 2's id does not resolve, leaving it empty.
        inventories.add(inventory("chest_a", 3, item(1, "minecraft:stone"), item(3, "minecraft:dirt"), item(-1, "minecraft:dirt"), item(2, "not an id")));
        inventories.add(inventory("", 3, item(0, "minecraft:stone")));
        inventories.add(inventory("chest_b", 0));
        CompoundTag nbt = new CompoundTag();
        nbt.put("inventories", inventories);

        VirtualStorage storage = VirtualStorage.load(nbt);
        assertEquals("2 minecraft:stone", storage.getInventory("chest_a").getItem(1).toString());
        assertTrue(storage.getInventory("chest_a").getItem(2).isEmpty());
        assertNull(storage.getInventory(""));
        assertNull(storage.getInventory("chest_b"));
    }

    @Test
    void saveAndLoadKeepSlotPositions() {
        VirtualStorage storage = new VirtualStorage();
        storage.getOrCreateInventory("backpack_x", 9).setItem(4, new ItemStack("minecraft:apple", 3));
        VirtualStorage loaded = VirtualStorage.load(storage.save(new CompoundTag()));
        assertEquals("3 minecraft:apple", loaded.getInventory("backpack_x").getItem(4).toString());
        assertTrue(loaded.getInventory("backpack_x").getItem(0).isEmpty());
    }

    @Test
    void listInventoryNamesGivesOnlyThePrefixsNamesStripped() {
        VirtualStorage storage = new VirtualStorage();
        // Only keys starting with p_ count: pq_x lacks the underscore, q_p_y has p later on, and p
        // alone lacks it too; p_tools comes back as tools.
        for (String key : new String[] {"p_tools", "p_ore", "pq_x", "q_p_y", "p"}) storage.getOrCreateInventory(key, 1);
        assertEquals(Set.of("tools", "ore"), Set.copyOf(storage.listInventoryNames("p")));
    }
}
