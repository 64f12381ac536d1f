// Stand-in for Minecraft's NBT Tag: a value that NbtIo can write.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
