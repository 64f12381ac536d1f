// Stand-in for Minecraft's SimpleMenuProvider: a titled way to build a menu for a player.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class SimpleMenuProvider {
    private final MenuConstructor constructor;
    private final Component title;

    @FunctionalInterface
    public interface MenuConstructor {
        ChestMenu createMenu(int id, Inventory inventory, ServerPlayer player);
    }

    public SimpleMenuProvider(MenuConstructor constructor, Component title) {
        this.constructor = constructor;
        this.title = title;
    }

    public Component getDisplayName() {
        return title;
    }

    public ChestMenu createMenu(int id, Inventory inventory, ServerPlayer player) {
        return constructor.createMenu(id, inventory, player);
    }
}
