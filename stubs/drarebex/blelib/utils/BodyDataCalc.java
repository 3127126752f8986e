// Stand-in for drarebex.blelib.utils.BodyDataCalc, which no registry serves: a weighing's body values as text. Each value
// is the one the scale sent or, when it sent none, CouStru's from the impedance ("0" without impedance).
package drarebex.blelib.utils;

import com.xshq.spring.utils.CouStru;

import java.util.Locale;

import drarebex.blelib.model.UserInfo;

public class BodyDataCalc {
    private interface Formula {
        float of(float imp, float kg, float height, int age, int sex);
    }

    private final UserInfo user;
    private final String zuKang, weightKG, bmi, fat, moisture, muscles, bone, bmr, subFat, heartRate;
    private final float imp;
    private final float kg;

    /** Percentages for fat, moisture, muscles, bone and subFat; weight in kg; time, weightEC and division are not used. */
    public BodyDataCalc(UserInfo user, String time, String zuKang, String weightKG, String bmi, String fat, String moisture,
                        String muscles, String bone, String bmr, String weightEC, String subFat, String division, String heartRate) {
        this.user = user;
        this.zuKang = zuKang;
        this.weightKG = weightKG;
        this.bmi = bmi;
        this.fat = fat;
        this.moisture = moisture;
        this.muscles = muscles;
        this.bone = bone;
        this.bmr = bmr;
        this.subFat = subFat;
        this.heartRate = heartRate;
        this.imp = zuKang == null || zuKang.isEmpty() ? 0 : Float.parseFloat(zuKang);
        this.kg = Float.parseFloat(weightKG);
    }

    /** BMI of a weight in kg at the user's height. */
    public static float CountBmi(String weightKg, UserInfo user) {
        float m = user.getHeight() / 100f;
        return Float.parseFloat(weightKg) / (m * m);
    }

    private String value(String sent, Formula formula, String format) {
        if (sent != null) {
            return sent;
        }
        if (imp <= 0) {
            return "0";
        }
        return String.format(Locale.ENGLISH, format, formula.of(imp, kg, user.getHeight(), user.getAge(), user.getSex()));
    }

    private String share(String percent) {
        return String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(percent) * kg / 100f);
    }

    public String getWeightKG() {
        return weightKG;
    }

    public String getZuKang() {
        return zuKang;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public String getBmi() {
        return bmi != null ? bmi : String.format(Locale.ENGLISH, "%.1f", CountBmi(weightKG, user));
    }

    public String getFat() {
        return value(fat, CouStru::CountGetFat, "%.1f");
    }

    public String getSubfat() {
        return value(subFat, CouStru::CountGetSubFat, "%.1f");
    }

    public String getMoisture() {
        return value(moisture, CouStru::CountGetMoisture, "%.1f");
    }

    public String getMuscles() {
        return value(muscles, CouStru::CountGetMuscle, "%.1f");
    }

    public String getMuscleWeight() {
        return share(getMuscles());
    }

    public String getBone() {
        return value(bone, CouStru::CountGetBoneMass, "%.1f");
    }

    public String getBoneWeight() {
        return share(getBone());
    }

    public String getBMR() {
        return value(bmr, CouStru::CountGetBMR, "%.0f");
    }

    public String getVisceralFat() {
        return value(null, CouStru::CountGetVisceralFat, "%.0f");
    }

    public String getBodyAge() {
        return value(null, CouStru::CountGetBodyAge, "%.0f");
    }

    public String getProtein() {
        return value(null, CouStru::CountGetProtein, "%.1f");
    }

    public String getAMR() {
        return value(null, (z, w, h, a, s) -> CouStru.CountGetAMR(z, w, h, a, s, user.getActivity()), "%.0f");
    }

    public String getBodyScore() {
        return value(null, CouStru::CountGetBodyScore, "%.0f");
    }

    public String getBodyType() {
        return value(null, CouStru::CountGetBodyType, "%.0f");
    }
}
