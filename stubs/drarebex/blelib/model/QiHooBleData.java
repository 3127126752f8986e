// Stand-in for drarebex.blelib.model.QiHooBleData, which no registry serves: one message of the QiHoo scale protocol,
// named by msg, as text values.
package drarebex.blelib.model;

public class QiHooBleData {
    public String msg;
    public final TempWeight tempWeight = new TempWeight();
    public final FinalWeight finalWeight = new FinalWeight();
    public final SysHistoryData sysHistoryData = new SysHistoryData();
    public final SysTime sysTime = new SysTime();
    public final QueryUser queryUser = new QueryUser();
    public final SysUserInfo sysUserInfo = new SysUserInfo();
    public final OtherData otherData = new OtherData();

    public static class TempWeight {
        public boolean tempStatus;
        public String tempUnit;
        public String tempKgWeight;
    }

    public static class FinalWeight {
        public boolean finalStatus;
        public String finalDataTime;
        public String finalUnit;
        public String finalKgWeight;
        public String finalImpedance;
        public String finalFatRate;
        public String finalBMI;
        public String finalMoisture;
        public String finalMuscles;
        public String finalMusclesWeight;
        public String finalBone;
        public String finalBoneWeight;
        public String finalBMR;
        public String finalSubFat;
        public String finalSkeletalMuscle;
        public String finalVisceralFat;
        public String finalPhysicalAge;
        public String finalAMR;
        public String finalProtein;
        public String finalBodyScore;
        public String finalBodyType;
    }

    public static class SysHistoryData {
        public boolean haveHisData;
    }

    public static class SysTime {
        public boolean sysTimeSuccess;
    }

    public static class QueryUser {
        public String userCount;
    }

    public static class SysUserInfo {
        public String sysUser;
        public String pin;
    }

    public static class OtherData {
        public String secretData;
    }
}
