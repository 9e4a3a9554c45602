/*
 * Pairs a BonusObject with an Integer-to-Integer map called dayBonus. The getters return the
 * stored references, so changes made through them reach this object.
 */
package com.zalrebex.pinngleme.core.model.http;

import java.util.HashMap;

public class AppBonus {
    private BonusObject bonus;
    private HashMap<Integer, Integer> dayBonus;

    public BonusObject getBonus() {
        return bonus;
    }

    public void setBonus(BonusObject bonus) {
        this.bonus = bonus;
    }

    public HashMap<Integer, Integer> getDayBonus() {
        return dayBonus;
    }

    public void setDayBonus(HashMap<Integer, Integer> dayBonus) {
        this.dayBonus = dayBonus;
    }
}
