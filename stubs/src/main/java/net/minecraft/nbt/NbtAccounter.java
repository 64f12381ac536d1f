// Stand-in for Minecraft's NbtAccounter: the most bytes a read may take.
package net.minecraft.nbt;

public class NbtAccounter {
    final long quota;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
    }

    /** No limit on the bytes read. */
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, Integer.MAX_VALUE);
    }
}
