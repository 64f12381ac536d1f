// Stand-in for Minecraft's ResourceKey: the name of a registry entry, such as a level's dimension.
package net.minecraft.resources;

public record ResourceKey<T>(String location) {
}
