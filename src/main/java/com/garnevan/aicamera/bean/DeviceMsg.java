/*
 * Holds a device id with two text values and defines equality on deviceid and magic only, so the
 * class can key hash maps and sets. Two instances that differ only in cnMagic compare equal and
 * hash alike.
 */
package com.garnevan.aicamera.bean;

public class DeviceMsg {
    String cnMagic;

    public String getCnMagic() {
        return cnMagic;
    }

    public void setCnMagic(String cnMagic) {
        this.cnMagic = cnMagic;
    }

    String magic;
    String deviceid;

    public DeviceMsg() {
    }

    public DeviceMsg(String deviceid, String magic, String cnMagic) {
        this.deviceid = deviceid;
        this.magic = magic;
        this.cnMagic = cnMagic;
    }

    public String getMagic() {
        return magic;
    }

    public void setMagic(String magic) {
        this.magic = magic;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass() is used instead of instanceof, so a subclass instance is never equal to a
        // plain DeviceMsg.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        DeviceMsg that = (DeviceMsg) obj;

        // The reference check covers both-null and the same String object. Otherwise a null on
        // this side means unequal, and String.equals decides the rest.
        if (deviceid != that.deviceid && (deviceid == null || !deviceid.equals(that.deviceid))) {
            return false;
        }
        if (magic != that.magic && (magic == null || !magic.equals(that.magic))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Seeded with 31, so when both fields are null the hash is 31 * 31 = 961. cnMagic is left
        // out to stay consistent with equals.
        int result = 31 + (deviceid == null ? 0 : deviceid.hashCode());
        result = 31 * result + (magic != null ? magic.hashCode() : 0);

        return result;
    }
}
