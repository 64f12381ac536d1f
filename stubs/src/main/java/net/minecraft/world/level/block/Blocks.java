// Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in server name.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block STONECUTTER = new Block("minecraft:stonecutter");
}
