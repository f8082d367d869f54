/*
 * Opens the codex. The Patchouli book is used when that mod is loaded and the book is registered
 * with readable contents; otherwise the built-in CodexScreen is shown over the given parent.
 */
package com.altarel.eternalcultivation.client.guide;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import vazkii.patchouli.api.PatchouliAPI;
import vazkii.patchouli.common.book.BookRegistry;

public final class CodexGuide {
        public static final ResourceLocation BOOK = ResourceLocation.parse("eternal_cultivation:cultivators_codex");
        public static void open(Screen parent) {
                if (ModList.get().isLoaded("patchouli") && PatchouliBridge.open()) return;
                Minecraft.getInstance().setScreen(new CodexScreen(parent));
        }
        /**
         * The short-circuit in open means this class is reached only when Patchouli is loaded;
         * returning false for a missing or errored book makes open fall back to CodexScreen.
         */
        private static final class PatchouliBridge { static boolean open() { var book = BookRegistry.INSTANCE.books.get(BOOK); if (book == null || book.getContents() == null || book.getContents().isErrored()) return false; PatchouliAPI.get().openBookGUI(BOOK); return true; } }
        private CodexGuide() {}
}
