// Stand-in for Minecraft's VarInt (net.minecraft.network): 7-bit variable-length int encoding on a ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    public static final int MAX_VARINT_SIZE = 5;

    private VarInt() {}

    public static int getByteSize(int value) {
        for (int i = 1; i < MAX_VARINT_SIZE; i++) if ((value & -1 << i * 7) == 0) return i;
        return MAX_VARINT_SIZE;
    }

    public static int read(ByteBuf buf) {
        int result = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return result;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
