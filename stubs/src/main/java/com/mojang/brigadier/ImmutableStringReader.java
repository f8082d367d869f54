// Stand-in for Brigadier's ImmutableStringReader: read-only view of a string cursor.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    int getRemainingLength();

    int getTotalLength();

    String getRead();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();

    char peek(int offset);
}
