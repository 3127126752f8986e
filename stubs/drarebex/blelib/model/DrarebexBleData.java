// Stand-in for drarebex.blelib.model.DrarebexBleData, which no registry serves: one cloud or broadcast scale message
// ("tempWeight" or "finalWeight") as text values.
package drarebex.blelib.model;

public class DrarebexBleData {
    public String msg;
    public final TempWeight tempWeight = new TempWeight();
    public final FinalWeight finalWeight = new FinalWeight();

    public static class TempWeight {
        public boolean tempStatus;
        public String tempUnit;
        public String tempLbWeight;
        public String tempKgWeight;
        public String tempDivision;
        public String tempBMI;
    }

    public static class FinalWeight {
        public boolean finalStatus;
        public String finalUnit;
        public String finalKgWeight;
        public String finalBMI;
        public String finalFat;
        public String finalSubFat;
        public String finalImpedance;
        public String finalMoisture;
        public String finalMuscles;
        public String finalMusclesWeight;
        public String finalBone;
        public String finalBMR;
        public String finalDataTime;
        public String finalHearRate;
        public String finalDivision;
        public String finalRow;
        public String finalVisceralFat;
        public String finalPhysicalAge;
        public String finalBoneWeight;
        public String finalProtein;
        public String finalAMR;
        public String finalBodyScore;
        public String finalBodyType;
    }
}
