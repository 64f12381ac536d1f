// Stand-in for Minecraft's ItemStack: an item id and a count, with the codec that saves it.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    /** Writes id and count into a CompoundTag; a tag whose id is no valid item id does not decode. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", stack.id);
            tag.putInt("count", stack.count);
            return DataResult.success((T) tag);
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            CompoundTag tag = (CompoundTag) input;
            String id = tag.getString("id").orElse("");
            if (!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) return DataResult.error("Not a valid item id: '" + id + "'");
            return DataResult.success(Pair.of(new ItemStack(id, tag.getInt("count").orElse(1)), input));
        }
    };

    private final String id;
    private int count;

    public ItemStack(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || count <= 0;
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(id, count);
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @Override
    public String toString() {
        return count + " " + id;
    }
}
