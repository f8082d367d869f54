/*
 * Manages alternate styles for four weapon arts, stored per player in the ascension attachment. A
 * memory bit unlocks a style and a choice index selects it. Index 1 is Focused and 2 is Expansive,
 * and both change damage and radius. choose writes a choice only after blockedReason returns an
 * empty string, and choice reads it back. choice falls back to 0 whenever the art is no longer
 * unlocked.
 */
package com.altarel.eternalcultivation.technique;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.progression.CultivationTrials;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Optional memory-earned alternate styles for weapon arts. */
public final class TechniqueComprehension {
 private TechniqueComprehension(){}
 public static boolean supports(TechniqueDefinition art){return art==TechniqueDefinition.SEVEN_STARS_SWORD_CANON||art==TechniqueDefinition.MOUNTAIN_CLEAVING_SABER||art==TechniqueDefinition.AZURE_DRAGON_SPEAR_ART||art==TechniqueDefinition.HEAVENLY_DEMON_GOD_SABER;}
 /**
  * Gives the bit index in the Memories mask and the memory-court name index: spear 2, saber 1 and
  * anything else 0.
  */
 public static int memory(TechniqueDefinition art){return art.category()==TechniqueCategory.SPEAR?2:art.category()==TechniqueCategory.SABER?1:0;}
 /**
  * Tests one bit of Memories. With Memories = 5 (binary 101), bits 0 and 2 are set, so category-0
  * and spear arts unlock but saber arts do not.
  */
 public static boolean unlocked(ServerPlayer p,TechniqueDefinition art){CultivationData data=p.getData(ModAttachments.CULTIVATION);return supports(art)&&data.hasTechnique(art)&&data.allowsTechnique(art)&&data.realmIndex()>=art.requiredRealm().index()&&(p.getData(ModAttachments.ASCENSION).getInt("Memories")&(1<<memory(art)))!=0;}
 /**
  * The stored value is clamped to 0 to 2, and a locked art reads as Original whatever was saved.
  */
 public static int choice(ServerPlayer p,TechniqueDefinition art){if(!unlocked(p,art))return 0;return Math.clamp(p.getData(ModAttachments.ASCENSION).getCompound("Comprehension").getInt(art.id()),0,2);}
 /**
  * Focused trades radius for damage (1.15 damage, 0.70 radius), and Expansive does the reverse
  * (0.80 damage, 1.30 radius).
  */
 public static float damage(int choice){return choice==1?1.15F:choice==2?.80F:1;}
 public static float radius(int choice){return choice==1?.70F:choice==2?1.30F:1;}
 public static String name(int choice){return choice==1?"Focused":choice==2?"Expansive":"Original";}
 public static String requirement(TechniqueDefinition art){return "Complete the "+new String[]{"Jade","Cinder","Tidal"}[memory(art)]+" Memory Court and learn this art.";}
 /**
  * The root and Comprehension tags are copied and then set back, so the attachment is replaced
  * instead of being changed in place.
  */
 public static boolean choose(ServerPlayer p,TechniqueDefinition art,int choice){if(!blockedReason(p,art,choice).isEmpty())return false;CompoundTag root=p.getData(ModAttachments.ASCENSION).copy();CompoundTag choices=root.getCompound("Comprehension").copy();choices.putInt(art.id(),choice);root.put("Comprehension",choices);p.setData(ModAttachments.ASCENSION,root);return true;}
 /**
  * An empty string means the change is allowed. Choice 0 skips the memory-unlock check, so the
  * Original form can be restored without the memory. Waits round up to whole seconds, so 21 ticks
  * gives (21 + 19) / 20 = 2 seconds.
  */
 public static String blockedReason(ServerPlayer p,TechniqueDefinition art,int choice){if(choice<0||choice>2)return "Unknown style."; if(!supports(art))return "This art has only its Original form; it has no alternate styles."; CultivationData data=p.getData(ModAttachments.CULTIVATION);if(!data.hasTechnique(art))return "Learn "+art.displayName()+" first.";if(!data.allowsTechnique(art))return "This art is not available to your cultivation path.";if(data.realmIndex()<art.requiredRealm().index())return "Reach the realm required by this art first.";if(choice>0&&!unlocked(p,art))return requirement(art);if(CultivationTrials.active(p))return "Finish your active trial before changing style.";if(GuardianArena.locked(p))return "Leave the guardian encounter before changing style.";int combat=InnerWorldService.combatTicksRemaining(p);if(combat>0)return "Leave combat for "+((combat+19)/20)+" more seconds before changing style.";int cd=TechniqueCooldowns.remainingTicks(p,art);if(cd>0)return "Wait "+((cd+19)/20)+" seconds for this art's cooldown.";return "";}
}
