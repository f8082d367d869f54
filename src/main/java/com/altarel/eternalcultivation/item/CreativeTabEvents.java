/*
 * Declares an empty, deprecated class that cannot be instantiated or extended.
 */
package com.altarel.eternalcultivation.item;

@Deprecated
public final class CreativeTabEvents {
    private CreativeTabEvents() {}
}
