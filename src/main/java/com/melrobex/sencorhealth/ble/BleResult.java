/*
 * Collects the seven body measurements of one BLE scale reading and reports when every one has
 * arrived. Each field starts at a sentinel, and its setter raises a shared counter only when
 * replacing that sentinel. isReady compares the counter to 7, so it holds once each setter has
 * been called at least once, in any order.
 */
package com.melrobex.sencorhealth.ble;

public class BleResult {

    /**
     * Number of distinct measurements received so far, from 0 to 7.
     */
    private int counter;

    private double weight;
    private double fat;
    private double hydration;
    private double muscle;
    private double bone;
    private int calories;
    private double visceralFat;

    BleResult() {
        counter = 0;

        // -1 marks a value not yet received; visceral fat uses -2 instead
        bone = -1.0;
        muscle = -1.0;
        hydration = -1.0;
        fat = -1.0;
        weight = -1.0;
        calories = -1;
        visceralFat = -2.0;
    }

    public boolean isReady() {
        // Example: weight, fat, hydration, muscle, bone and calories set gives 6 and false;
        // setting visceral fat makes 7 and true.
        return this.counter == 7;
    }


    public int getCounter() {
        return counter;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        // Only the first value counts: setWeight(70.0) raises the counter to 1, a later
        // setWeight(71.0) keeps it at 1 and just overwrites the weight.
        if (this.weight == -1.0) {
            this.counter += 1;
        }
        this.weight = weight;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        if (this.fat == -1.0) {
            this.counter += 1;
        }
        this.fat = fat;
    }


    public double getBodyWater() {
        return hydration;
    }

    public void setHydration(double hydration) {
        if (this.hydration == -1.0) {
            this.counter += 1;
        }
        this.hydration = hydration;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        if (this.muscle == -1.0) {
            this.counter += 1;
        }
        this.muscle = muscle;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        if (this.bone == -1.0) {
            this.counter += 1;
        }
        this.bone = bone;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        // The int field is widened to double for the comparison, so this matches the -1 set in the
        // constructor.
        if (this.calories == -1.0) {
            this.counter += 1;
        }
        this.calories = calories;
    }


    public double getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(double visceralFat) {
        // Checks the visceral-fat sentinel -2.0, not -1.0, matching the constructor.
        if (this.visceralFat == -2.0) {
            this.counter += 1;
        }
        this.visceralFat = visceralFat;
    }
}
