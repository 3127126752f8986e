// Stand-in for drarebex.blelib.model.WeightBean, which no registry serves: one weight reading of ScaleManager's scale.
package drarebex.blelib.model;

import java.util.Locale;

import solbevio.bias.v331.CSBiasAPI;

public class WeightBean {
    private final int weightKG;
    private final int impedance;
    private final boolean stable;

    /** weightKG in tenths of a kg, impedance in ohm (0 when none was measured). */
    public WeightBean(int weightKG, int impedance, boolean stable) {
        this.weightKG = weightKG;
        this.impedance = impedance;
        this.stable = stable;
    }

    /** Tenths of a kg. */
    public int getWeightKG() {
        return weightKG;
    }

    /** Tenths of a pound. */
    public int getWeightLB() {
        return Math.round(weightKG * 2.2046227f);
    }

    /** kg with one decimal, in the default locale. */
    public String getDivisionWeightKG() {
        return String.format(Locale.getDefault(), "%.1f", weightKG / 10f);
    }

    public String getDivisionWeightLB() {
        return String.format(Locale.getDefault(), "%.1f", getWeightLB() / 10f);
    }

    public boolean isStable() {
        return stable;
    }

    public CSBiasAPI getSsFatBean() {
        return new CSBiasAPI(impedance);
    }
}
