// Stand-in for Mekanism's Chemical (mekanism.api.chemical): a registered chemical (tint, gaseous).
package mekanism.api.chemical;

public class Chemical {
    private final int tint;
    private final boolean gaseous;

    public Chemical(ChemicalBuilder builder) {
        this.tint = builder.getTint();
        this.gaseous = builder.isGaseous();
    }

    public int getTint() { return tint; }
    public boolean isGaseous() { return gaseous; }
}
