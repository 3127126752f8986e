// Stand-in for drarebex.blelib.model.UserInfo, which no registry serves: the user a scale measures.
package drarebex.blelib.model;

public class UserInfo {
    public String pin;
    /** 1 male, 2 female. */
    public int sex;
    public int age;
    /** cm. */
    public int height;
    public int activity;
    public int unit;
    /** kg as text, may be null. */
    public String weight;

    public UserInfo(String pin, int sex, int age, int height, int activity, int unit, String weight) {
        this.pin = pin;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.activity = activity;
        this.unit = unit;
        this.weight = weight;
    }

    public String getPin() {
        return pin;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getActivity() {
        return activity;
    }

    public int getUnit() {
        return unit;
    }

    public String getWeightNoNull() {
        return weight == null ? "0" : weight;
    }
}
