// Stand-in for Minecraft's ComponentContents (net.minecraft.network.chat): the own text of a component, without siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text this content shows (translations resolved when known). */
    String resolveText();
}
