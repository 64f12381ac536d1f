// Stand-in for Minecraft's Level: here only the type that names a dimension key.
package net.minecraft.world.level;

public abstract class Level {
}
