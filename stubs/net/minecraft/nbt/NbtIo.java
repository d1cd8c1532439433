// Stand-in for Minecraft's NbtIo (see README): the binary NBT format, for FriendlyByteBuf.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NbtIo {
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        out.writeUTF("");
        tag.m_6434_(out);
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.f_178203_) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(type, in);
    }

    private static Tag readPayload(byte type, DataInput in) throws IOException {
        // Only byte, int, string, list and compound payloads are read, and any other id throws;
        // the game's reader handles every NBT tag type.
        switch (type) {
            case Tag.f_178194_: return ByteTag.m_128266_(in.readByte());
            case Tag.f_178196_: return IntTag.m_128679_(in.readInt());
            case Tag.f_178201_: return StringTag.m_129297_(in.readUTF());
            case Tag.f_178202_: {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in));
                return list;
            }
            case Tag.f_178203_: {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.m_128365_(key, readPayload(t, in));
                }
                return tag;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
