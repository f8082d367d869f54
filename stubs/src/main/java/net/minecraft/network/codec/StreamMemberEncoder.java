// Stand-in for Minecraft's StreamMemberEncoder (net.minecraft.network.codec): value-first encoder, for instance methods like write(buf).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
