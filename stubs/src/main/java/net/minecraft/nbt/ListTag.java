// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public boolean add(Tag tag) {
        return values.add(tag);
    }

    public int size() {
        return values.size();
    }

    /**
     * A bad index throws here; Minecraft returns an empty compound.
     */
    public CompoundTag getCompoundOrEmpty(int index) {
        return values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
