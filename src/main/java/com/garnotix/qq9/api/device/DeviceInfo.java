/*
 * Holds one device's database id, name, password and uid as a Serializable value, plus two public
 * flags that callers set directly. The three-argument constructor leaves id at 0, and the
 * four-argument one chains to it before setting id.
 */
package com.garnotix.qq9.api.device;

import java.io.Serializable;

/**
 * A stored or searched device: its database id, name, password and uid
 */
public class DeviceInfo implements Serializable {
    /**
     * Only the four-argument constructor sets it and there is no setter, so an instance built any
     * other way keeps 0.
     */
    private int id;
    private String name;
    private String password;
    private String uid;
    /**
     * true: the device is offline
     */
    public boolean offline;
    /**
     * true: the device answered a local search
     */
    public boolean searched;

    public DeviceInfo() {
    }

    public DeviceInfo(String name, String password, String uid) {
        this.name = name;
        this.password = password;
        this.uid = uid;
    }

    public DeviceInfo(int id, String name, String password, String uid) {
        this(name, password, uid);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
