// Stand-in for FTB Chunks' Protection (dev.ftb.mods.ftbchunks.api): the kind of action a claim may block.
package dev.ftb.mods.ftbchunks.api;

public enum Protection { EDIT_BLOCK, INTERACT_BLOCK, EDIT_AND_INTERACT_BLOCK, RIGHT_CLICK_ITEM, EDIT_FLUID, INTERACT_ENTITY, ATTACK_NONLIVING_ENTITY }
