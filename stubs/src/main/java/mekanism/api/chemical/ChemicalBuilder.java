// Stand-in for Mekanism's ChemicalBuilder (mekanism.api.chemical): tint and gaseous flag of a new chemical.
package mekanism.api.chemical;

public class ChemicalBuilder {
    private int tint = 0xFFFFFF;
    private boolean gaseous;

    protected ChemicalBuilder() {}

    public static ChemicalBuilder builder() { return new ChemicalBuilder(); }

    public ChemicalBuilder tint(int tint) { this.tint = tint; return this; }
    public ChemicalBuilder gaseous() { this.gaseous = true; return this; }

    public int getTint() { return tint; }
    public boolean isGaseous() { return gaseous; }
}
