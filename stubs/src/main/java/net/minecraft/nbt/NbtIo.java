// Stand-in for Minecraft's NbtIo: a gzip file of tags; inside, Java serialization stands in for NBT.
package net.minecraft.nbt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {

    /**
     * The quota here caps the unzipped byte count, not the tag sizes Minecraft's accounter sums,
     * and no depth limit is checked.
     */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        byte[] data = new GZIPInputStream(in).readNBytes((int) Math.min(Integer.MAX_VALUE - 9, accounter.quota) + 1);
        if (data.length > accounter.quota) throw new IOException("Tried to read more than " + accounter.quota + " bytes");
        try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (CompoundTag) objects.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Not a compound tag file", e);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        ObjectOutputStream objects = new ObjectOutputStream(gzip);
        objects.writeObject(tag);
        objects.flush();
        gzip.finish();
    }
}
