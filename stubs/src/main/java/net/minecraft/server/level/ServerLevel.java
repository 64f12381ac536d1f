// Stand-in for Minecraft's ServerLevel: one world with its blocks, mobs and game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final String name;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<LivingEntity> entities = new ArrayList<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return new ResourceKey<>(name);
    }

    public boolean isClientSide() {
        return false;
    }

    public long getGameTime() {
        return gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, new BlockState(Blocks.AIR));
    }

    /**
     * Only stores the state; no neighbour updates or block events follow as in Minecraft.
     */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public void addFreshEntity(LivingEntity entity) {
        entities.add(entity);
    }

    public <T extends LivingEntity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return entities.stream().filter(e -> type.isInstance(e) && area.contains(e.position())).map(type::cast).toList();
    }

    /**
     * Ticking only advances game time and counts down mob effects; mobs do not move or act.
     */
    public void tick() {
        gameTime++;
        entities.forEach(LivingEntity::tickEffects);
    }

    @Override
    public String toString() {
        return name;
    }
}
