// Stand-in for Minecraft's Monster: a hostile mob.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class Monster extends LivingEntity {
    public Monster(ServerLevel level, Vec3 position) {
        super(level, position, UUID.randomUUID());
    }
}
