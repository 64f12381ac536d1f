// Stand-in for Minecraft's SavedData: level data that marks itself as changed.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        dirty = true;
    }
}
