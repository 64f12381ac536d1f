// Stand-in for Minecraft's ChestMenu: a menu of rows of nine slots over a container.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/**
 * Adds no slots and, unlike Minecraft, never checks that the container holds nine slots per row.
 */
public class ChestMenu {
    private final SimpleContainer container;
    private final int rows;

    public ChestMenu(MenuType type, int id, Inventory playerInventory, SimpleContainer container, int rows) {
        this.container = container;
        this.rows = rows;
    }

    public static ChestMenu threeRows(int id, Inventory playerInventory) {
        return new ChestMenu(MenuType.GENERIC_9x3, id, playerInventory, new SimpleContainer(27), 3);
    }

    public static ChestMenu sixRows(int id, Inventory playerInventory, SimpleContainer container) {
        return new ChestMenu(MenuType.GENERIC_9x6, id, playerInventory, container, 6);
    }

    public SimpleContainer getContainer() {
        return container;
    }

    public int getRowCount() {
        return rows;
    }
}
