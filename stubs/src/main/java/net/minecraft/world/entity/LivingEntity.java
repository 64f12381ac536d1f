// Stand-in for Minecraft's living entities: place, facing, health and effects that count down per tick.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity {
    private final UUID uuid;
    private final Map<MobEffects, MobEffectInstance> effects = new EnumMap<>(MobEffects.class);
    private ServerLevel level;
    private Vec3 position;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float health = 20;

    public LivingEntity(ServerLevel level, Vec3 position, UUID uuid) {
        this.level = level;
        this.position = position;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void teleportTo(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    protected void setLevel(ServerLevel level) {
        this.level = level;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // A new instance replaces the old one outright; Minecraft keeps the stronger or longer
        // effect.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(MobEffects effect) {
        return effects.containsKey(effect);
    }

    public boolean removeEffect(MobEffects effect) {
        return effects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public void tickEffects() {
        // Effects run out here without NeoForge's MobEffectEvent.Expired being posted.
        effects.values().removeIf(effect -> !effect.tick());
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public DamageSource.Sources damageSources() {
        return new DamageSource.Sources();
    }

    /** Takes the damage; at no health left the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        // No armor or invulnerability time applies here; the whole amount comes off health.
        health = Math.max(0, health - amount);
        if (health == 0) die(source);
        return true;
    }

    protected void die(DamageSource source) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
    }
}
