/*
 * Client screen that shows the Worldheart snapshot sent by the server and sends InnerWorldAction
 * packets back. The static state field holds the latest snapshot. receive stores it and, when the
 * snapshot asks to open, opens or rebuilds the screen; the static bonus getters read the same
 * field for other screens. init builds the buttons for one of three views (offerings, focus,
 * help), and render draws the matching body. tick enables buttons from the state and asks the
 * server for a snapshot while none has arrived. The view, help page and selected pillar are saved
 * to static fields in removed and restored when a new screen is built.
 */
package com.altarel.eternalcultivation.client.innerworld;

import com.altarel.eternalcultivation.client.screen.CultivationNavigation;
import com.altarel.eternalcultivation.client.screen.CultivationScreen;
import com.altarel.eternalcultivation.client.screen.TechniqueStudyScreen;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.innerworld.InnerWorldAction;
import com.altarel.eternalcultivation.innerworld.InnerWorldSnapshot;
import com.altarel.eternalcultivation.innerworld.WorldheartBonuses;
import com.altarel.eternalcultivation.innerworld.WorldheartEvolution;
import com.altarel.eternalcultivation.innerworld.WorldheartOfferings;
import com.altarel.eternalcultivation.innerworld.WorldheartSpecialization;
import com.altarel.eternalcultivation.network.ClientCultivationState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class InnerWorldScreen extends Screen {
    /**
     * Latest snapshot, null until the first one arrives or after reset; while null every bonus
     * getter returns 0 and render shows a waiting message.
     */
    public static InnerWorldSnapshot state;
    private int x;
    private int y;
    private int w;
    private int h;
    private int helpPage;
    private int waitingTicks;
    private int selected;
    private int focusChoice;
    private boolean confirm;
    /**
     * Field initializers read the static lastView saved by removed: 1 restores the help view, 2
     * the focus view and 0 the offerings view.
     */
    private boolean help=lastView==1;
    private boolean evolution=lastView==2;
    private boolean confirmFocus;
    private Button offer;
    private Button focusButton;
    /**
     * These are static so the view, help page and pillar survive closing and reopening;
     * resetNavigation sets all three back to 0.
     */
    private static int lastView;
    private static int lastHelpPage;
    private static int lastPillar;

    public InnerWorldScreen() {
        super(Component.literal("Inner World — The Worldheart"));
        helpPage=lastHelpPage;
        selected=lastPillar;
    }

    public static void resetNavigation() {
        lastPillar=0; lastHelpPage=0; lastView=0;
    }

    @Override public void removed() {
        // help is tested first, though the tab handlers already keep help and evolution from both
        // being true.
        lastView=help?1:evolution?2:0;
        lastHelpPage=helpPage; lastPillar=selected; super.removed();
    }

    public static void receive(InnerWorldSnapshot snapshot) {
        state=snapshot; Minecraft mc=Minecraft.getInstance();
        // An open screen drops any pending confirmations and rebuilds so its labels and enabled
        // states follow the new data; otherwise a fresh screen is shown. A snapshot whose open
        // flag is false only updates state.
        if(snapshot.open()) if(mc.screen instanceof InnerWorldScreen screen) { screen.confirm=false; screen.confirmFocus=false; screen.rebuildWidgets();} else mc.setScreen(new InnerWorldScreen());
    }
    public static void reset() { state=null; }
    /**
     * Each getter passes the paid count and the matching pillar or specialization field to
     * WorldheartBonuses.
     */
    public static int healthBonus() { return state==null?0:WorldheartBonuses.health(state.paid(),state.body()); }
    public static int growthBonus() { return state==null?0:WorldheartBonuses.growth(state.paid(),state.insight()); }
    public static double techniquePercent() { return state==null?0:WorldheartBonuses.techniquePercent(state.paid(),state.insight()); }
    public static int costReduction() { return state==null?0:WorldheartBonuses.costReduction(state.paid(),state.specialization()); }
    public static int armorBonus() { return state==null?0:WorldheartBonuses.armor(state.paid(),state.specialization()); }
    public static int toughnessBonus() { return state==null?0:WorldheartBonuses.toughness(state.paid(),state.specialization()); }

    @Override protected void init() {
        CultivationNavigation.remember(CultivationNavigation.Page.INNER_WORLD);
        // The panel is at most 450x310 and keeps 6 pixels clear on each side, centered; a 400x300
        // window gives w=388, h=288, x=6, y=6. The button references are cleared so tick only
        // touches buttons created by this rebuild.
        w=Math.min(450,width-12); h=Math.min(310,height-12); x=(width-w)/2; y=(height-h)/2; offer=null; focusButton=null;
        // bw fits three columns between 8-pixel margins with two 6-pixel gaps (16+12=28). tabw
        // fits four tabs with three gaps (16+18=34). by is the bottom button row, 24 pixels above
        // the panel's lower edge.
        int bw=(w-28)/3; int by=y+h-24;
        int tabw=(w-34)/4;
        // Sends action 3 when already inside and 1 otherwise, then closes the screen either way.
        addRenderableWidget(Button.builder(Component.literal(state!=null&&state.inside()?"Return":"Enter"), b -> {send(state!=null&&state.inside()?3:1); onClose();}).bounds(x+8,by,tabw,18).build());
        // Each tab toggles its own view and clears the other, so at most one is on; pending
        // confirmations are dropped.
        addRenderableWidget(Button.builder(Component.literal(evolution?"Offerings":"Focus & World"), b -> {evolution=!evolution; help=false; confirm=false; confirmFocus=false; rebuildWidgets();}).bounds(x+14+tabw,by,tabw,18).build());
        addRenderableWidget(Button.builder(Component.literal(help?"Offerings":"How it works"), b -> {help=!help; evolution=false; confirm=false; confirmFocus=false; rebuildWidgets();}).bounds(x+20+tabw*2,by,tabw,18).build());
        addRenderableWidget(Button.builder(Component.literal("Cultivation"), b -> Minecraft.getInstance().setScreen(new CultivationScreen())).bounds(x+26+tabw*3,by,tabw,18).build());
        if(help) {
            addRenderableWidget(Button.builder(Component.literal("Pavilion"), b -> TechniqueStudyScreen.open()).bounds(x+14+bw,by-22,bw,18).build());
            // The saved page is clamped because the page count depends on the panel size, which
            // may differ from when it was saved.
            helpPage=Math.clamp(helpPage,0,helpPages()-1);
            Button previous=addRenderableWidget(Button.builder(Component.literal("< Previous"), b -> {helpPage--; rebuildWidgets();}).bounds(x+8,by-22,bw,18).build());
            previous.active=helpPage>0;
            Button next=addRenderableWidget(Button.builder(Component.literal("Next >"), b -> {helpPage++; rebuildWidgets();}).bounds(x+20+bw*2,by-22,bw,18).build());
            next.active=helpPage+1<helpPages();
        } else if(evolution) {
            // focusChoice is 0-based, while the specialization ids passed to
            // WorldheartSpecialization are 1-based, hence i+1.
            for(int i=0;i<3;i++) { int choice=i; addRenderableWidget(Button.builder(Component.literal((focusChoice==i?"> ":"")+WorldheartSpecialization.name(i+1)+" focus"), b -> {focusChoice=choice; confirmFocus=false; rebuildWidgets();}).bounds(x+8+i*(bw+6),by-44,bw,18).build()); }
            focusButton=addRenderableWidget(Button.builder(Component.literal(confirmFocus?"Confirm focus change":"Choose "+WorldheartSpecialization.name(focusChoice+1)+" focus"), b -> {
                // The first click only relabels the button in place; the second sends action 4
                // with the paid count and the chosen focus index.
                if(!confirmFocus){confirmFocus=true; focusButton.setMessage(Component.literal("Confirm focus change"));}
                else PacketDistributor.sendToServer(new InnerWorldAction(4,state.paid(),focusChoice));
            }).bounds(x+8,by-22,w-16,18).build());
        } else {
            String[] names={"Body","Spirit","Insight"};
            // Move the selection off a pillar that is already complete
            if(state!=null&&(state.pillarMask()&(1<<selected))!=0) for(int i=0;i<3;i++) if((state.pillarMask()&(1<<i))==0) {selected=i;break;}
            // Bit i of pillarMask marks pillar i complete (0 Body, 1 Spirit, 2 Insight). Completed
            // pillars get a disabled Done button. If all three bits are set, the loop above leaves
            // selected unchanged.
            for(int i=0;i<3;i++) { int choice=i; boolean done=state!=null&&(state.pillarMask()&(1<<i))!=0; Button b=addRenderableWidget(Button.builder(Component.literal((done?"Done: ":selected==i?"> ":"")+names[i]), btn -> {selected=choice; confirm=false; rebuildWidgets();}).bounds(x+8+i*(bw+6),by-44,bw,18).build()); b.active=!done; }
            offer=addRenderableWidget(Button.builder(Component.literal(confirm?"Confirm sacrifice (items consumed)":"Deposit matching items"), b -> {
                // The first click arms the confirmation. The second sends action 2 for the
                // selected pillar and clears confirm.
                if(!confirm){confirm=true; offer.setMessage(Component.literal("Confirm sacrifice (items consumed)"));}
                else {send(2); confirm=false;}
            }).bounds(x+8,by-22,w-16,18).build());
        }
    }
    private void send(int action) {
        // Each packet carries the action, the next milestone of the selected pillar and the pillar
        // index; with no snapshot yet the milestone sent is 3.
        int n=state==null?3:WorldheartOfferings.milestone(state.paid(),selected);
        PacketDistributor.sendToServer(new InnerWorldAction(action,n,selected));
    }

    private int offeringY(int row) {
        // Rows start 94 pixels below the panel top and are 21 apart, or 78 and 18 on panels under
        // 260 tall; row 2 of a full panel sits at y+136.
        return y+(h<260?78:94)+row*(h<260?18:21);
    }

    public ItemStack offeringAt(double mx,double my) {
        // Hover is only tested on the offerings view, within a 10-pixel inset from each side of
        // the panel.
        if(state==null||help||evolution||mx<x+10||mx>=x+w-10) return ItemStack.EMPTY;
        var costs=WorldheartOfferings.costs(WorldheartOfferings.milestone(state.paid(),selected));
        for(int row=0;row<costs.size();row++) {
            int iy=offeringY(row);
            // Rows whose 16-pixel icon would come within 70 pixels of the panel bottom cannot be
            // hovered, nor can any row after them.
            if(iy+16>y+h-70) break;
            if(my>=iy&&my<iy+16) return costs.get(row).stack();
        }
        return ItemStack.EMPTY;
    }

    @Override public boolean mouseClicked(double mx,double my,int button) {
        // A left click on an offering row hands its item to the registered recipe viewer. If a
        // viewer took it, the click is consumed and the sacrifice confirmation resets, so a
        // deposit again needs two clicks.
        if(button==0&&OfferingRecipeLookup.open(offeringAt(mx,my))) {
            confirm=false;
            if(offer!=null) offer.setMessage(Component.literal("Deposit matching items"));
            return true;
        }
        return super.mouseClicked(mx,my,button);
    }
    @Override public void tick() {
        // Deposit is enabled only while inside, below 98 paid, for an unfinished pillar, and while
        // paid is under 9 times (realm index + 1). For example, realm index 2 allows deposits
        // until paid reaches 27.
        if(offer!=null) offer.active=state!=null&&state.inside()&&state.paid()<98&&(state.pillarMask()&(1<<selected))==0&&state.paid()<(ClientCultivationState.get().realmIndex()+1)*9;
        // A focus change needs at least one complete foundation, no cooldown, and a choice other
        // than the active specialization, compared 1-based.
        if(focusButton!=null) focusButton.active=state!=null&&state.inside()&&WorldheartSpecialization.foundations(state.paid())>0&&state.focusCooldown()==0&&state.specialization()!=focusChoice+1;
        // Until a snapshot arrives, action 0 is sent once every 20 ticks while a player exists;
        // waitingTicks only advances in that case.
        if(state==null&&Minecraft.getInstance().player!=null&&++waitingTicks%20==0) send(0);
    }
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty, so no default background is drawn behind the panel.
     */
    @Override public void renderBackground(GuiGraphics g,int mx,int my,float partial) {}
    @Override public void render(GuiGraphics g,int mx,int my,float partial) {
        // The hovered item is found before drawing so its tooltip can be drawn last, above the
        // widgets.
        var hovered=offeringAt(mx,my);
        // ARGB fills: a 2-pixel outer frame, the panel body, then a 27-pixel title bar.
        g.fill(x-2,y-2,x+w+2,y+h+2,0xDD050911); g.fill(x,y,x+w,y+h,0xF0141D2A); g.fill(x,y,x+w,y+27,0xFF24354A);
        g.drawCenteredString(font,title,x+w/2,y+9,0xFFE5CA85);
        if(state==null) g.drawString(font,"Waiting for your personal Worldheart...",x+10,y+38,0xFFCBD8E5,false);
        else if(help) renderHelp(g);
        else if(evolution) renderEvolution(g);
        else {
            // next is the milestone the selected pillar would pay next, and tier selects the name
            // shown from TIERS.
            int next=WorldheartOfferings.milestone(state.paid(),selected);
            int tier=WorldheartOfferings.tier(next);
            boolean compact=h<260;
            CultivationData cultivation=ClientCultivationState.get();
            line(g,"Lv. "+WorldheartOfferings.level(state.paid())+"/33 | "+WorldheartOfferings.realmLabel(cultivation.realmIndex()).replace(" Realm","")+" | Stage "+cultivation.stage()+"/9",compact?29:34,0xFF91C8E3);
            line(g,"+"+healthBonus()+" HP   +"+WorldheartBonuses.maxKi(state.paid(),state.spirit(),state.specialization())+" Ki   +"+WorldheartBonuses.regen(state.paid(),state.spirit(),state.specialization())+" Ki/s",compact?40:47,0xFFA3D5B1);
            line(g,"Meditation +"+growthBonus()+"%   Techniques +"+String.format(Locale.ROOT,"%.2f",techniquePercent())+"%",compact?51:60,0xFFC4B5E8);
            // Past 98 the world is complete. Past the realm cap of (realm index + 1) * 9 the realm
            // pill is needed. Otherwise the pillar, the count of completed pillars among the low
            // three mask bits, and the tier name are shown.
            String status=next>98?"Your Inner World is fully developed.":next>(ClientCultivationState.get().realmIndex()+1)*9?"Foundation ready — use your realm pill.":WorldheartOfferings.pillar(next)+" | "+Integer.bitCount(state.pillarMask()&7)+" / 3 complete — "+WorldheartOfferings.TIERS.get(tier).name();
            line(g,status,compact?64:77,0xFFE5CA85);
            List<WorldheartOfferings.Cost> costs=WorldheartOfferings.costs(next);
            int row=0;
            for(WorldheartOfferings.Cost cost:costs) {
                int iy=offeringY(row);
                ItemStack stack=cost.stack();
                g.renderItem(stack,x+12,iy);
                String name=font.plainSubstrByWidth(stack.getHoverName().getString(),Math.max(80,w-115));
                g.drawString(font,name,x+35,iy+4,0xFFE2E7ED,false);
                // amounts holds four slots per pillar, so pillar 1, row 2 reads index 6, shown
                // against the required count.
                String amount=state.amounts()[selected*4+row]+" / "+cost.count();
                g.drawString(font,amount,x+w-12-font.width(amount),iy+4,0xFFA0C8A9,false);
                row++;
            }
            // The hint is only drawn on panels at least 285 tall, 83 pixels above the bottom edge.
            if(h>=285) line(g,state.inside()?"Choose any pillar. All three are required. Deposits are saved.":"Enter and approach the heart to sacrifice. Preview only here.",h-83,0xFF98A8BC);
        }
        super.render(g,mx,my,partial);
        if(!hovered.isEmpty()) {
            // The tooltip is copied into a mutable list so the recipe hint can be appended.
            var tooltip=new ArrayList<>(Screen.getTooltipFromItem(minecraft,hovered));
            if(OfferingRecipeLookup.available())
                tooltip.add(Component.translatable("gui.eternal_cultivation.offering_recipes")
                        .withStyle(ChatFormatting.YELLOW));
            g.renderTooltip(font,tooltip,hovered.getTooltipImage(),mx,my);
        }
    }
    private List<FormattedCharSequence> helpLines() {
        String[] lines={"Choose Body, Spirit or Insight in ANY order. Your first completed pillar supports stages 2-4; the second supports 5-7. Completing ALL THREE supports 8-9 and the next realm's Foundation. Full cultivation bars, pills and trials still apply.","Craft a Worldseed Vessel for your current realm. Hold it in your offhand and meditate in its listed dimension. JEI shows its recipe and attunement.","Each pillar saves its own partial deposits through death and relog. Switching pillars does not lose materials. Completed pillars cannot be paid twice. Only main inventory items are consumed.","Body consumes structural materials; Spirit consumes essence-rich materials; Insight needs both and an advanced realm core or seal. Each pillar uses exactly ONE attuned Worldseed. The three offerings have different costs.","Each pillar grants 3 growth points and 3 points of its fixed focus (the final Immortal pillar grants 2). Growth gives health, maximum Ki, regeneration and faster meditation. A maturity bonus increases with the square of your growth, making later levels substantially stronger.","Body adds health; Spirit adds maximum Ki and regeneration; Insight adds meditation speed and technique damage. The totals above include your active focus. The Cultivation menu includes these health, Ki and meditation bonuses and shows the separate technique and armor bonuses. No extra damage reduction is granted.","Focus & World: after ALL THREE first-foundation pillars, choose one specialization near your heart. Per complete foundation: Body +2 armor and +1 toughness; Spirit +250 Ki and +10 Ki/sec; Insight martial-technique Ki cost -3% (up to 33%). Only one focus is active. Free changes require 10 seconds out of combat and have a 60-second cooldown. These do not replace sacrifices.","Scenery unfolds at Worldheart levels 3, 9, 15, 21 and 27: spirit trees, inscribed monuments and distant floating islets. Orthodox trees are turquoise; Demonic trees are crimson. Existing scenery follows your sect when it is unmodified. Obstructed sites stay untouched. Normal growth and scenery unfold gradually while inside.","Final transformation: complete Worldheart level 33, reach Martial God Stage 9, and finish your own Immortal Realm path. Orthodox: absorb the Immortal Elixir to awaken Heaven Within. Demonic: master the Creative Cultivation Book after defeating both leaders to awaken Sovereign of the Abyss. A celestial crown, new sky and six satellite islands mark your attainment. This is a prestige transformation, not another stacking damage buff.","Old growth and bonuses are kept. An unfinished old offering is returned safely to inventory as space permits. A partly completed old stage group only grants its remaining growth points.","Enter from safe ground after 10 seconds out of combat. Stand still for 3 seconds. Return uses your saved safe location. Old attained stages are retained.","The Inner World is a protected sanctuary: no placing or breaking blocks, including in Creative. Use the heart to grow it instead. Existing player-built blocks are preserved.","Your island expands gradually while you are inside. The operator command /worldheart set queues fast, bounded terrain catch-up. At Worldheart level 5, BOTH paths gain a waterfall and lake behind the pad if clear: mossy blue Orthodox banks or dark crimson Demonic banks. Learning the Creative Cultivation Book makes the inner region Orthodox and outer ring Demonic. Flying Ki follows your path and grows with your progress; Minimal particles disables the extra trails. See the Worldheart and Your Inner World quest page."};
        ArrayList<FormattedCharSequence> result=new ArrayList<>();
        // Each paragraph is wrapped to the panel width minus 20 and followed by a blank line, so
        // the page count changes with the panel width.
        for(String line:lines) { result.addAll(font.split(Component.literal(line),w-20)); result.add(FormattedCharSequence.EMPTY); }
        return result;
    }
    /**
     * Counts the 10-pixel lines that fit after 90 pixels for the title and buttons, with a minimum
     * of 1; h=310 gives 22.
     */
    private int helpCapacity() { return Math.max(1,(h-90)/10); }
    private void renderEvolution(GuiGraphics g) {
        int foundations=WorldheartSpecialization.foundations(state.paid());
        // The third line previews the chosen focus at the current paid count, passing 1-based ids
        // 1, 2 and 3.
        String[] lines={WorldheartEvolution.title(state.finalForm()),"Complete foundations: "+foundations+" / 11 | Active focus: "+WorldheartSpecialization.name(state.specialization()),
                switch(focusChoice){case 0->"Body: +"+WorldheartBonuses.armor(state.paid(),1)+" armor and +"+WorldheartBonuses.toughness(state.paid(),1)+" toughness."; case 1->"Spirit: +"+WorldheartBonuses.focusMaxKi(state.paid(),2)+" maximum Ki and +"+WorldheartBonuses.focusRegen(state.paid(),2)+" Ki/sec."; default->"Insight: martial-technique Ki cost -"+WorldheartBonuses.costReduction(state.paid(),3)+"% (maximum 33%).";},
                foundations==0?"Complete all THREE first-foundation pillars to unlock focus.":state.focusCooldown()>0?"Focus can change again in up to "+state.focusCooldown()+" seconds.":"Choose near your heart, out of combat. 60-second change cooldown.",
                "Scenery milestones: Lv. 3 trees; 9 monuments; 15 islets; 21 grove; 27 distant gardens.",
                state.finalForm()>0?"Final form awakened: six satellites and a celestial crown.":"Final form: Lv. 33 + Martial God Stage 9 + your Immortal path reward. See How it works."};
        // limit stops text 75 pixels above the bottom edge, clear of the focus buttons.
        int yy=y+34, limit=y+h-75;
        // The title line is gold, lines are 10 pixels apart with a 3-pixel gap between entries,
        // and drawing stops at the first line that would cross limit.
        for(int i=0;i<lines.length;i++) { for(FormattedCharSequence line:font.split(Component.literal(lines[i]),w-20)) { if(yy+9>limit) return; g.drawString(font,line,x+10,yy,i==0?0xFFE5CA85:0xFFCAD5E3,false); yy+=10; } yy+=3; }
    }
    /**
     * Ceiling division with at least one page; 50 lines at capacity 22 give 3 pages.
     */
    private int helpPages() { return Math.max(1,(helpLines().size()+helpCapacity()-1)/helpCapacity()); }
    /**
     * Page helpPage shows lines from helpPage*capacity up to capacity lines further, and the page
     * counter is drawn 41 pixels above the bottom edge.
     */
    private void renderHelp(GuiGraphics g) { List<FormattedCharSequence> lines=helpLines(); int capacity=helpCapacity(), start=helpPage*capacity; for(int i=start;i<Math.min(lines.size(),start+capacity);i++) g.drawString(font,lines.get(i),x+10,y+34+(i-start)*10,0xFFCAD5E3,false); g.drawCenteredString(font,(helpPage+1)+" / "+helpPages(),x+w/2,y+h-41,0xFFCBD8E5);}
    /**
     * Text is cut to the panel width minus 20 and drawn dy pixels below the panel top.
     */
    private void line(GuiGraphics g,String s,int dy,int color) { g.drawString(font,font.plainSubstrByWidth(s,w-20),x+10,y+dy,color,false); }
}
