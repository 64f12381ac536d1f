// Stand-in for Minecraft's Block: a block type by id.
package net.minecraft.world.level.block;

public record Block(String id) {
}
