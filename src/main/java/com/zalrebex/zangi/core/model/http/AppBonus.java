/*
 * Holds a BonusObject plus a HashMap of Integer to Integer; both setters keep the caller's
 * objects, so later changes to them show through the getters.
 */
package com.zalrebex.zangi.core.model.http;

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
