// Stand-in for Minecraft's MobEffects: the effects the mod gives.
package net.minecraft.world.effect;

public enum MobEffects {
    GLOWING, NIGHT_VISION
}
