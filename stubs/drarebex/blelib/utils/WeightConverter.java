// Stand-in for drarebex.blelib.utils.WeightConverter, which no registry serves: a raw scale weight scaled by its division,
// the number of decimals the scale counts in (division 1: 725 gives 72.5).
package drarebex.blelib.utils;

public class WeightConverter {
    public static float getWeightByDivision(int division, float raw) {
        return (float) (raw / Math.pow(10, division));
    }

    public static float getWeightByDivisionLB(int division, float raw) {
        return getWeightByDivision(division, raw);
    }
}
