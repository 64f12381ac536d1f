// Stand-in for Minecraft's DamageSource: what dealt the damage.
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {

    public static class Sources {
        public DamageSource cactus() {
            return new DamageSource("cactus");
        }
    }
}
