/*
 * Record of ten long counters identified by id, uid and to_uid, each with a getter and setter. The
 * fields are package-private, so same-package code can also read and write them directly, and each
 * starts at 0.
 */
package com.pelvonor.chat.model;

public class Coin_log {
    long id;
    long uid;
    long to_uid;
    long coins;
    long has_coins;
    long money;
    long has_money;
    long to_uid_coins;
    long beans;
    long has_beans;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getHas_coins() {
        return has_coins;
    }

    public void setHas_coins(long has_coins) {
        this.has_coins = has_coins;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getHas_money() {
        return has_money;
    }

    public void setHas_money(long has_money) {
        this.has_money = has_money;
    }

    public long getTo_uid_coins() {
        return to_uid_coins;
    }

    public void setTo_uid_coins(long to_uid_coins) {
        this.to_uid_coins = to_uid_coins;
    }

    public long getBeans() {
        return beans;
    }

    public void setBeans(long beans) {
        this.beans = beans;
    }

    public long getHas_beans() {
        return has_beans;
    }

    public void setHas_beans(long has_beans) {
        this.has_beans = has_beans;
    }

    /**
     * The text covers id, uid, to_uid, coins, has_coins, money, has_money and to_uid_coins only.
     * Beans and has_beans are not included, so two logs that differ only in those print
     * identically. For id=1, uid=2, to_uid=3 and the rest 0, it yields Coin_log{id=1, uid=2,
     * to_uid=3, coins=0, has_coins=0, money=0, has_money=0, to_uid_coins=0}.
     */
    @Override
    public String toString() {
        return "Coin_log{" +
                "id=" + id +
                ", uid=" + uid +
                ", to_uid=" + to_uid +
                ", coins=" + coins +
                ", has_coins=" + has_coins +
                ", money=" + money +
                ", has_money=" + has_money +
                ", to_uid_coins=" + to_uid_coins +
                '}';
    }
}
