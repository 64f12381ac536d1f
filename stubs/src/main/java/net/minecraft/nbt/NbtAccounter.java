// Stand-in for Minecraft's NbtAccounter: the most bytes a read may take.
package net.minecraft.nbt;

public class NbtAccounter {
    final long quota;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
    }
}
