/*
 * Plain data holder for one user's ID, UID, birthday, gender code and purchase value, with public
 * fields and getters that only return them.
 */
package de.fenbeza.aktibmi.classes;

import java.util.Date;

public class User {
    public int ID;

    public int UID;

    public Date Birthday;
    public int Gender;
    public int Purchased;

    public int getID() {
        return ID;
    }

    public int getUID() {
        return UID;
    }

    public Date getBirthday() {
        return Birthday;
    }

    public int getGender() {
        return Gender;
    }

    public int getPurchased() {
        return Purchased;
    }
}
