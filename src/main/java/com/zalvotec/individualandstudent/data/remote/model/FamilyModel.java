package com.zalvotec.individualandstudent.data.remote.model;

import java.io.Serializable;

/**
 * A family member of a device: Sort 1 is the main guardian; ShortNum, where set, is dialled
 * instead of Tel.
 */
public class FamilyModel implements Serializable {
    public String Tel;
    public String ShortNum;
    public int Sort;
    public String Name;
}
