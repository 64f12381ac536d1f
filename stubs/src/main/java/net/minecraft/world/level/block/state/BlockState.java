// Stand-in for Minecraft's BlockState: the block in one cell.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public boolean is(Block other) {
        return block.equals(other);
    }
}
