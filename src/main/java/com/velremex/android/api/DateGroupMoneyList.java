/*
 * Collects MoneyItem entries under one date string. The list is created once in the constructor
 * and grows through addItem and addItemAll.
 */
package com.velremex.android.api;

import java.util.ArrayList;
import java.util.List;

public class DateGroupMoneyList {
    
    private String date;
    
    /**
     * Final and never null. getMoneyList returns this live list, so a caller's changes to it show
     * up here.
     */
    private final List<MoneyItem> moneyList;
    
    public DateGroupMoneyList() {
        moneyList = new ArrayList<MoneyItem>();
    }
    
    public String getDate() {
        return date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public List<MoneyItem> getMoneyList() {
        return moneyList;
    }
    
    public void addItem(MoneyItem item) {
        moneyList.add(item);
    }
    
    public void addItemAll(List<MoneyItem> items) {
        moneyList.addAll(items);
    }
    
    @Override
    public String toString() {
        return "DateGroupMoneyList [date=" + date + ", moneyList=" + moneyList + "]";
    }
    
}
