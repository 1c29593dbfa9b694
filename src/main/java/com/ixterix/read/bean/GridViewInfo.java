/*
 * Holds one grid cell's data: strings for display plus an int key and a checked flag, all through
 * plain getters and setters.
 */
package com.ixterix.read.bean;

public class GridViewInfo {
    private String id;
    private String name;
    private String icon;
    /**
     * My_BalanceAdapter shows money with 元 and buy with 书币 appended.
     */
    private String money;
    private String buy;
    /**
     * Defaults to 0 when never set.
     */
    private int key;
    /**
     * Defaults to false; My_BalanceAdapter tracks selection by position instead of reading this
     * flag.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
