/*
 * Plain data holder for one weight record. It holds creation and change dates, height in metric
 * and in feet plus inches, weight, target weight, and calendar parts. Fields are public, and the
 * getters only return them.
 */
package de.fenbeza.aktibmi.classes;

import java.util.Date;

public class BMI {

    public int ID;

    public int UID;

    public Date Created;
    public Date LastModified;

    public double Height;
    public int Height_ft;
    public int Height_inch;

    public double Weight;
    public double DesiredWeight;
    public int Week;
    public int Year;

    public int Day;
    public int Month;

    public int getUID() {
        return this.UID;
    }

    public double getHeight() {
        return this.Height;
    }

    public double getWeight() {
        return this.Weight;
    }

    public double getDesiredWeight() {
        return this.DesiredWeight;
    }

    /**
     * Returns the int Week widened to a double.
     */
    public double getWeek() {
        return this.Week;
    }

    public Date getCreated() {
        return Created;
    }

    public Date getLastModified() {
        return LastModified;
    }

    public int getYear() { return Year; }

}
