// Stand-in for Minecraft's MenuType: the chest menu layouts.
package net.minecraft.world.inventory;

public enum MenuType {
    GENERIC_9x3, GENERIC_9x4, GENERIC_9x6
}
