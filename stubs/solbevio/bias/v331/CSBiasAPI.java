// Stand-in for solbevio.bias.v331.CSBiasAPI, which no registry serves: body composition of one weighing from its impedance
// through CouStru's formulas.
package solbevio.bias.v331;

import com.xshq.spring.utils.CouStru;

public class CSBiasAPI {
    private final int impedance;

    public CSBiasAPI(int impedance) {
        this.impedance = impedance;
    }

    /** Sex 1 is male. Height in cm, weight in tenths of a kg. Null when the weighing has no impedance. */
    public CSBiasV331Resp getcSBiasResp(int sex, int age, int height, int weightKg10) {
        if (impedance <= 0 || weightKg10 <= 0) {
            return null;
        }
        float kg = weightKg10 / 10f;
        CSBiasV331Resp resp = new CSBiasV331Resp();
        resp.data.vfr = CouStru.CountGetVisceralFat(impedance, kg, height, age, sex);
        resp.data.bfp = CouStru.CountGetFat(impedance, kg, height, age, sex);
        resp.data.bwp = CouStru.CountGetMoisture(impedance, kg, height, age, sex);
        resp.data.smm = kg * CouStru.CountGetSkeletalMuscle(impedance, kg, height, age, sex) / 100f;
        resp.data.bmc = kg * CouStru.CountGetBoneMass(impedance, kg, height, age, sex) / 100f;
        resp.data.bmr = Math.round(CouStru.CountGetBMR(impedance, kg, height, age, sex));
        return resp;
    }

    public static class CSBiasV331Resp {
        public final Data data = new Data();

        /** Visceral fat rating, body fat %, body water %, skeletal muscle kg, bone mineral kg, BMR kcal. */
        public static class Data {
            public double vfr;
            public double bfp;
            public double bwp;
            public double smm;
            public double bmc;
            public int bmr;
        }
    }
}
