/*
 * Turns Worldheart investment into stat bonuses. paid is clamped to 0..98, each branch value is
 * capped at paid, and maturity adds a quadratic term. Focus 1 adds armour and toughness, 2 adds
 * ki, and 3 adds cost reduction, each scaled by foundations; any other focus adds nothing.
 */
package com.altarel.eternalcultivation.innerworld;

/** Pure calculations of the permanent Worldheart bonuses. */
public final class WorldheartBonuses {
    private WorldheartBonuses() {}
    private static int paid(int paid){return Math.clamp(paid,0,98);}
    private static int branch(int value,int paid){return Math.clamp(value,0,paid(paid));}

    /**
     * Uses integer division, so paid 49 gives 2401/98 = 24 and paid 98 gives 98.
     */
    public static int maturity(int paid){int p=paid(paid);return p*p/98;}
    /**
     * The maximum is 2*(98+98+98) = 588.
     */
    public static int health(int paid,int body){return paid(paid)*2+branch(body,paid)*2+maturity(paid)*2;}
    public static int maxKi(int paid,int spirit,int focus){return paid(paid)*20+branch(spirit,paid)*20+maturity(paid)*20+focusMaxKi(paid,focus);}
    public static int regen(int paid,int spirit,int focus){return paid(paid)/5+branch(spirit,paid)/5+maturity(paid)+focusRegen(paid,focus);}
    public static int growth(int paid,int insight){return paid(paid)/2+branch(insight,paid)/2+maturity(paid);}
    /**
     * Paid 98 with insight 98 gives 98*130/128 = 99.53.
     */
    public static double techniquePercent(int paid,int insight){return branch(insight,paid)*(32+paid(paid))/128.0;}
    public static int focusMaxKi(int paid,int focus){return focus==2?250*WorldheartSpecialization.foundations(paid):0;}
    public static int focusRegen(int paid,int focus){return focus==2?10*WorldheartSpecialization.foundations(paid):0;}
    public static int armor(int paid,int focus){return focus==1?2*WorldheartSpecialization.foundations(paid):0;}
    public static int toughness(int paid,int focus){return focus==1?WorldheartSpecialization.foundations(paid):0;}
    public static int costReduction(int paid,int focus){return focus==3?3*WorldheartSpecialization.foundations(paid):0;}
}
