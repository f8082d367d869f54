// Stand-in for PlayerAnimator's FirstPersonConfiguration (dev.kosmx.playerAnim.api.firstPerson): which arms/items show in first person.
package dev.kosmx.playerAnim.api.firstPerson;

public class FirstPersonConfiguration {
    public boolean showRightArm;
    public boolean showLeftArm;
    public boolean showRightItem;
    public boolean showLeftItem;

    public FirstPersonConfiguration() {}

    public FirstPersonConfiguration(boolean showRightArm, boolean showLeftArm, boolean showRightItem, boolean showLeftItem) {
        this.showRightArm = showRightArm;
        this.showLeftArm = showLeftArm;
        this.showRightItem = showRightItem;
        this.showLeftItem = showLeftItem;
    }
}
