/*
 * A fixed catalog of consumable alchemy ingredients and elixirs. Each constant holds a registry
 * id, a display name, a tier label, a rarity, a name colour, the Ki it restores, the cultivation
 * it grants, permanent max-Ki and Ki-regen bonuses, flavour text and prewritten tooltip lines.
 * AlchemyIngredientItem reads these values when an item is eaten to apply its effects and to build
 * its tooltip. Derived predicates classify entries by name colour, id suffix and bonus values
 * instead of by stored flags.
 */
package com.altarel.eternalcultivation.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.Rarity;

public enum AlchemyIngredientDefinition {
    /**
     * The summary lines are hand-written text that repeat the numeric fields, so changing a number
     * means editing its line as well: JADE_DEW_ELIXIR's kiRestore of 60 also appears as "Restores
     * 60 Ki".
     */
    JADE_DEW_ELIXIR("jade_dew_elixir", "Jade Dew Elixir", "Disciple Elixir", Rarity.UNCOMMON, ChatFormatting.GREEN, 60, 80, 0, 0, "A gentle infusion of jadeleaf and morning dew, found in Verdant Disciple Caskets.", List.of("Restores 60 Ki", "Grants 80 cultivation")),
    MERIDIAN_TEMPERING_ELIXIR("meridian_tempering_elixir", "Meridian Tempering Elixir", "Adept Elixir", Rarity.UNCOMMON, ChatFormatting.AQUA, 120, 140, 0, 0, "A refined root infusion from Azure Adept Caskets, used to nourish the meridians.", List.of("Restores 120 Ki", "Grants 140 cultivation")),
    ASTRAL_CIRCULATION_ELIXIR("astral_circulation_elixir", "Astral Circulation Elixir", "Master Elixir", Rarity.RARE, ChatFormatting.LIGHT_PURPLE, 200, 220, 0, 0, "Star dew distilled in Violet Master Caskets. Its essence steadies circulating qi.", List.of("Restores 200 Ki", "Grants 220 cultivation")),
    SOUL_HARMONIZING_ELIXIR("soul_harmonizing_elixir", "Soul Harmonizing Elixir", "Sovereign Elixir", Rarity.RARE, ChatFormatting.GOLD, 300, 320, 0, 0, "A balanced spiritual draught from Golden Sovereign Caskets, precious to alchemists.", List.of("Restores 300 Ki", "Grants 320 cultivation")),
    /**
     * Herb entries from here through SPIRITCAP_MUSHROOM, like the four casket elixirs above, have
     * zero max-Ki and zero regen bonus, so grantsPermanentCultivationStats() is false for them and
     * they can be eaten repeatedly with identical effect.
     */
    SPIRIT_GINSENG_ROOT("spirit_ginseng_root", "Spirit Ginseng Root", "Common Herb", Rarity.COMMON, ChatFormatting.WHITE, 24, 40, 0, 0, "A basic root full of mild spiritual essence.", List.of("Restores 24 Ki", "Grants 40 cultivation")),
    JADELEAF_HERB("jadeleaf_herb", "Jadeleaf Herb", "Common Herb", Rarity.COMMON, ChatFormatting.WHITE, 18, 30, 0, 0, "A calming herb often chewed during early cultivation.", List.of("Restores 18 Ki", "Grants 30 cultivation")),
    IRONBONE_ROOT("ironbone_root", "Ironbone Root", "Common Root", Rarity.COMMON, ChatFormatting.WHITE, 20, 45, 0, 0, "A tough root traditionally used in body-tempering brews.", List.of("Restores 20 Ki", "Grants 45 cultivation")),
    CRIMSON_YANG_GINSENG("crimson_yang_ginseng", "Crimson Yang Ginseng", "Common Herb", Rarity.UNCOMMON, ChatFormatting.GREEN, 36, 60, 0, 0, "A warming ginseng that ignites the dantian with yang energy.", List.of("Restores 36 Ki", "Grants 60 cultivation")),
    MOONDEW_FLOWER("moondew_flower", "Moondew Flower", "Common Flower", Rarity.UNCOMMON, ChatFormatting.GREEN, 28, 55, 0, 0, "A silver flower harvested under moonlight.", List.of("Restores 28 Ki", "Grants 55 cultivation")),
    FROST_LOTUS_PETAL("frost_lotus_petal", "Frost Lotus Petal", "Common Flower", Rarity.UNCOMMON, ChatFormatting.GREEN, 34, 65, 0, 0, "A cool lotus petal that steadies the flow of qi.", List.of("Restores 34 Ki", "Grants 65 cultivation")),
    CLOUDSTEP_REED("cloudstep_reed", "Cloudstep Reed", "Common Reed", Rarity.UNCOMMON, ChatFormatting.GREEN, 30, 50, 0, 0, "A light reed said to grow where spiritual winds gather.", List.of("Restores 30 Ki", "Grants 50 cultivation")),
    STONE_MARROW_ROOT("stone_marrow_root", "Stone Marrow Root", "Common Root", Rarity.UNCOMMON, ChatFormatting.GREEN, 42, 75, 0, 0, "A dense root packed with earthen vitality.", List.of("Restores 42 Ki", "Grants 75 cultivation")),
    EMBERFRUIT("emberfruit", "Emberfruit", "Rare Fruit", Rarity.UNCOMMON, ChatFormatting.BLUE, 48, 90, 0, 0, "A fruit with a sweet core and a blazing aftertaste.", List.of("Restores 48 Ki", "Grants 90 cultivation")),
    SPIRITCAP_MUSHROOM("spiritcap_mushroom", "Spiritcap Mushroom", "Rare Fungus", Rarity.UNCOMMON, ChatFormatting.BLUE, 50, 95, 0, 0, "A soft mushroom that absorbs ambient qi from the forest floor.", List.of("Restores 50 Ki", "Grants 95 cultivation")),
    /**
     * Every entry from THUNDERHEART_GINSENG to the end has at least one positive bonus, so each
     * one grants its permanent bonus only the first time a given player consumes it.
     */
    THUNDERHEART_GINSENG("thunderheart_ginseng", "Thunderheart Ginseng", "Rare Herb", Rarity.RARE, ChatFormatting.BLUE, 100, 140, 30, 0, "A crackling ginseng with traces of heavenly thunder.", List.of("Restores 100 Ki", "Grants 140 cultivation", "+30 permanent Max Ki")),
    BLACK_TORTOISE_ROOT("black_tortoise_root", "Black Tortoise Root", "Rare Root", Rarity.RARE, ChatFormatting.BLUE, 110, 150, 25, 0, "A heavy root associated with long life and stability.", List.of("Restores 110 Ki", "Grants 150 cultivation", "+25 permanent Max Ki")),
    PHOENIXVINE_BLOOM("phoenixvine_bloom", "Phoenixvine Bloom", "Earth Treasure", Rarity.RARE, ChatFormatting.DARK_PURPLE, 130, 180, 15, 1, "A blazing blossom that briefly erupts with rebirth flame.", List.of("Restores 130 Ki", "Grants 180 cultivation", "+15 permanent Max Ki", "+1 permanent Ki regen / sec")),
    VOID_ORCHID("void_orchid", "Void Orchid", "Earth Treasure", Rarity.RARE, ChatFormatting.DARK_PURPLE, 150, 200, 30, 0, "A dark orchid whose petals hide a silent spatial current.", List.of("Restores 150 Ki", "Grants 200 cultivation", "+30 permanent Max Ki")),
    /**
     * With bonusMaxKi 0 and bonusKiRegen 2, this entry still counts as granting permanent stats,
     * because either bonus being positive is enough.
     */
    ASTRAL_PLUM("astral_plum", "Astral Plum", "Earth Treasure", Rarity.EPIC, ChatFormatting.DARK_PURPLE, 160, 220, 0, 2, "A fruit condensed from star dew and midnight qi.", List.of("Restores 160 Ki", "Grants 220 cultivation", "+2 permanent Ki regen / sec")),
    DRAGONBLOOD_FUNGUS("dragonblood_fungus", "Dragonblood Fungus", "Earth Treasure", Rarity.EPIC, ChatFormatting.DARK_PURPLE, 180, 240, 40, 1, "A crimson fungus that feeds on dragon remains.", List.of("Restores 180 Ki", "Grants 240 cultivation", "+40 permanent Max Ki", "+1 permanent Ki regen / sec")),
    /**
     * Its colour is RED rather than GOLD, so legendary() returns false despite the "Heaven Elixir"
     * tier, while its "_elixir" id suffix makes elixir() true.
     */
    SCARLET_MERIDIAN_ELIXIR("scarlet_meridian_elixir", "Scarlet Meridian Elixir", "Heaven Elixir", Rarity.EPIC, ChatFormatting.RED, 280, 340, 90, 2, "A red-tier elixir brewed from the blood-red time current surrounding Mortum's ancient rulers.", List.of("Restores 280 Ki", "Grants 340 cultivation", "+90 permanent Max Ki", "+2 permanent Ki regen / sec")),
    THOUSAND_YEAR_SPIRIT_ROOT("thousand_year_spirit_root", "Thousand-Year Spirit Root", "Legendary Root", Rarity.EPIC, ChatFormatting.GOLD, 220, 300, 60, 1, "An ancient root pulsing with centuries of spiritual accumulation.", List.of("Restores 220 Ki", "Grants 300 cultivation", "+60 permanent Max Ki", "+1 permanent Ki regen / sec")),
    HEAVENLY_MERIDIAN_LOTUS("heavenly_meridian_lotus", "Heavenly Meridian Lotus", "Legendary Lotus", Rarity.EPIC, ChatFormatting.GOLD, 260, 360, 90, 2, "A luminous lotus that nourishes every meridian at once.", List.of("Restores 260 Ki", "Grants 360 cultivation", "+90 permanent Max Ki", "+2 permanent Ki regen / sec")),
    /**
     * AlchemyIngredientItem checks this constant against the separate ELIXIR_CONSUMED flag, so
     * renaming or removing it changes that check.
     */
    SEA_OF_QI_ELIXIR("sea_of_qi_elixir", "Sea of Qi Elixir", "Legendary Elixir", Rarity.EPIC, ChatFormatting.GOLD, 360, 420, 120, 3, "A bottled elixir that expands the inner sea of qi.", List.of("Restores 360 Ki", "Grants 420 cultivation", "+120 permanent Max Ki", "+3 permanent Ki regen / sec")),
    NINE_SUNS_GINSENG_KING("nine_suns_ginseng_king", "Nine Suns Ginseng King", "Legendary Ginseng", Rarity.EPIC, ChatFormatting.GOLD, 480, 520, 160, 4, "A supreme king among ginsengs, blazing like nine miniature suns.", List.of("Restores 480 Ki", "Grants 520 cultivation", "+160 permanent Max Ki", "+4 permanent Ki regen / sec"));

    /**
     * The id is the key stored in a player's consumed-elixir list and is tested by elixir(), so
     * each constant needs a distinct value; two entries sharing an id would share one
     * once-per-player bonus.
     */
    private final String id;
    private final String displayName;
    private final String tierLabel;
    private final Rarity rarity;
    private final ChatFormatting nameColor;
    /**
     * Added to the player's current Ki on every consumption.
     */
    private final int kiRestore;
    /**
     * Added to current cultivation on every use, but capped at the cultivation the current stage
     * requires.
     */
    private final int cultivationGain;
    /**
     * This field and bonusKiRegen are applied only on a player's first consumption of the entry.
     */
    private final int bonusMaxKi;
    private final int bonusKiRegen;
    private final String description;
    /**
     * Built with List.of, so the list cannot be modified, and the accessor hands out that same
     * list.
     */
    private final List<String> summaryLines;

    AlchemyIngredientDefinition(
            String id,
            String displayName,
            String tierLabel,
            Rarity rarity,
            ChatFormatting nameColor,
            int kiRestore,
            int cultivationGain,
            int bonusMaxKi,
            int bonusKiRegen,
            String description,
            List<String> summaryLines
    ) {
        this.id = id;
        this.displayName = displayName;
        this.tierLabel = tierLabel;
        this.rarity = rarity;
        this.nameColor = nameColor;
        this.kiRestore = kiRestore;
        this.cultivationGain = cultivationGain;
        this.bonusMaxKi = bonusMaxKi;
        this.bonusKiRegen = bonusKiRegen;
        this.description = description;
        this.summaryLines = summaryLines;
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public String tierLabel() { return tierLabel; }
    public Rarity rarity() { return rarity; }
    public ChatFormatting nameColor() { return nameColor; }
    public int kiRestore() { return kiRestore; }
    public int cultivationGain() { return cultivationGain; }
    public int bonusMaxKi() { return bonusMaxKi; }
    public int bonusKiRegen() { return bonusKiRegen; }
    public String description() { return description; }
    public List<String> summaryLines() { return summaryLines; }
    /**
     * Classification by colour alone: of the shown entries, SOUL_HARMONIZING_ELIXIR and the four
     * GOLD roots, lotus, elixir and ginseng entries qualify.
     */
    public boolean legendary() { return nameColor == ChatFormatting.GOLD; }
    /**
     * Classification by id suffix: of the shown entries, the four casket elixirs,
     * SCARLET_MERIDIAN_ELIXIR and SEA_OF_QI_ELIXIR match.
     */
    public boolean elixir() { return id.endsWith("_elixir"); }

    /**
     * Gates both the once-per-player tracking in AlchemyIngredientItem and the tooltip's once-only
     * warning.
     */
    public boolean grantsPermanentCultivationStats() {
        return bonusMaxKi > 0 || bonusKiRegen > 0;
    }
}
