package com.nortalia.essential.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the SavedData form, this class writes its own compressed file. The path does not depend
 * on the level, so one instance per server, kept under its overworld, reads and writes that file.
 */
public class VirtualStorage extends SavedData {

    private static final Logger LOGGER = LoggerFactory.getLogger(VirtualStorage.class);

    private static final String DATA_NAME = "essentialmod_virtual_storage";

    // Keys have the form "<prefix>_<name>"
    private final Map<String, SimpleContainer> inventories;
    private final Object lock = new Object();

    public static VirtualStorage create() {
        return new VirtualStorage();
    }

    /**
     * This builds an instance from tag data only; unlike get, it does not read the disk file.
     */
    public static VirtualStorage load(CompoundTag nbt) {
        var storage = new VirtualStorage();
        var ops = NbtOps.INSTANCE;

        var inventoriesList = nbt.getListOrEmpty("inventories");
        for (int i = 0; i < inventoriesList.size(); i++) {
            var inventoryNbt = inventoriesList.getCompoundOrEmpty(i);
            var key = inventoryNbt.getString("key").orElse("");
            var size = inventoryNbt.getInt("size").orElse(0);
            // Entries with an empty key or a size of 0 or less are skipped along with their items.
            if (!key.isEmpty() && size > 0) {
                var container = new SimpleContainer(size);
                var itemsList = inventoryNbt.getListOrEmpty("items");
                for (int j = 0; j < itemsList.size(); j++) {
                    var itemStackNbt = itemsList.getCompoundOrEmpty(j);
                    int slot = itemStackNbt.getInt("Slot").orElse(-1);
                    // A missing Slot reads as -1 and is dropped, as is any slot past the stored
                    // size. A stack that fails to decode is logged and stays empty.
                    if (slot >= 0 && slot < size) {
                        ItemStack stack = ItemStack.OPTIONAL_CODEC.decode(ops, itemStackNbt).resultOrPartial(LOGGER::error).map(pair -> pair.getFirst()).orElse(ItemStack.EMPTY);
                        container.setItem(slot, stack);
                    }
                }
                storage.inventories.put(key, container);
            }
        }
        return storage;
    }


    public CompoundTag save(CompoundTag nbt) {
        var ops = NbtOps.INSTANCE;
        var inventoriesList = new ListTag();

        // The lock is held while walking the map so getOrCreateInventory and removeInventory
        // cannot change it mid-save.
        synchronized (lock) {
            for (Map.Entry<String, SimpleContainer> entry : inventories.entrySet()) {
                var inventoryNbt = new CompoundTag();
                inventoryNbt.putString("key", entry.getKey());
                inventoryNbt.putInt("size", entry.getValue().getContainerSize());

                var itemsList = new ListTag();
                for (int i = 0; i < entry.getValue().getContainerSize(); i++) {
                    ItemStack itemStack = entry.getValue().getItem(i);
                    // Empty slots are not written; load leaves them empty because a new container
                    // starts empty.
                    if (!itemStack.isEmpty()) {
                        CompoundTag itemStackNbt = new CompoundTag();
                        itemStackNbt.putInt("Slot", i);
                        // encode ItemStack into the itemStackNbt (merge mapped tag)
                        ItemStack.OPTIONAL_CODEC.encodeStart(ops, itemStack).resultOrPartial(LOGGER::error).ifPresent(tag -> itemStackNbt.merge((CompoundTag) tag));
                        itemsList.add(itemStackNbt);
                    }
                }
                inventoryNbt.put("items", itemsList);
                inventoriesList.add(inventoryNbt);
            }
        }

        nbt.put("inventories", inventoriesList);
        return nbt;
    }

    public VirtualStorage() {
        this.inventories = new HashMap<>();
    }


    // In-memory cache of loaded storages, one per server under its overworld
    private static final Map<ServerLevel, VirtualStorage> STORAGE = new ConcurrentHashMap<>();


    public static VirtualStorage get(ServerLevel level) {
        // Ensure saver thread is started (idempotent)
        VirtualStorageManager.start();
        // A storage left by an earlier server in this JVM is dropped, so that it cannot write over
        // this server's file later.
        STORAGE.keySet().removeIf(old -> old.getServer() != level.getServer());
        // This loads once per server. A file that cannot be read is logged and moved aside, and an
        // empty storage is used.
        return STORAGE.computeIfAbsent(level.getServer().overworld(), k -> {
            File f = storageFile();
            if (f.exists()) {
                try (FileInputStream fis = new FileInputStream(f)) {
                    // The read takes no quota, since saves write the file without one.
                    var nbt = NbtIo.readCompressed(fis, NbtAccounter.unlimitedHeap());
                    return VirtualStorage.load(nbt);
                } catch (IOException e) {
                    File kept = new File(f.getPath() + ".unreadable");
                    f.renameTo(kept);
                    LOGGER.error("Failed to read virtual storage file, kept as " + kept + ":", e);
                }
            }
            return new VirtualStorage();
        });
    }

    /** The periodic save runs on each server's thread, where players change the containers. */
    public static void persistAllOnServerThread() {
        STORAGE.forEach((overworld, s) -> overworld.getServer().execute(s::persist));
    }

    public static void persistAll() {
        // Each storage is saved on its own, so one failure does not stop the rest.
        for (VirtualStorage s : STORAGE.values()) {
            try {
                s.persist();
            } catch (Throwable t) {
                LOGGER.error("Failed to persist VirtualStorage:", t);
            }
        }
    }

    /**
     * The path is relative to the working directory: inside run/ when that folder exists,
     * otherwise directly in it.
     */
    private static File storageFile() {
        File runDir = new File("run");
        if (runDir.exists() && runDir.isDirectory()) {
            return new File(runDir, "essential_virtual_storage.dat");
        }
        return new File("essential_virtual_storage.dat");
    }

    private void saveToDisk() {
        File f = storageFile();
        // The data goes to a temporary file first, which then replaces the old file in one move.
        File tmp = new File(f.getPath() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            var nbt = new CompoundTag();
            // save takes the lock itself; callers below already hold it, which works because
            // synchronized locks are reentrant.
            this.save(nbt);
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            NbtIo.writeCompressed(nbt, fos);
            fos.close();
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            LOGGER.error("Failed to write virtual storage file:", e);
        }
    }

    // Force a synchronous save to disk
    public void persist() {
        this.saveToDisk();
    }

    // Get or create an inventory. Mark as dirty on server side. Synchronized for concurrency.
    public SimpleContainer getOrCreateInventory(String key, int size) {
        // size applies only on creation; an existing inventory is returned as it is, whatever its
        // size.
        synchronized (lock) {
            var existing = inventories.get(key);
            if (existing != null) return existing;
            this.setDirty();
            var c = new SimpleContainer(size);
            inventories.put(key, c);
            // Persist immediately to disk
            saveToDisk();
            return c;
        }
    }

    public SimpleContainer getInventory(String key) {
        synchronized (lock) {
            return inventories.get(key);
        }
    }


    // Remove inventory and persist.
    public boolean removeInventory(String key) {
        synchronized (lock) {
            var removed = inventories.remove(key);
            if (removed != null) {
                this.setDirty();
                saveToDisk();
                return true;
            }
            return false;
        }
    }

    // List names stored under the given prefix
    public List<String> listInventoryNames(String prefix) {
        // Only keys starting with the prefix plus "_" match, and that part is stripped: prefix "p"
        // and key "p_tools" give "tools".
        String fullPrefix = prefix + "_";
        return inventories.keySet().stream()
                .filter(key -> key.startsWith(fullPrefix))
                .map(key -> key.substring(fullPrefix.length()))
                .collect(Collectors.toList());
    }
}
