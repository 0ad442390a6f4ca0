/*
 * Bundles image bytes with two device identifiers and a channel number; each value is both a
 * public field and a getter/setter pair, so either route reads and writes the same state.
 */
package com.garnevan.aicamera.eventBusEvent;

public class DeviceFragmentRetrieveVideosMessageEvent {

    public byte[] photos;
    public String mDevUUID;
    public String mDevUID;
    public int mSelectedChannel;

    public DeviceFragmentRetrieveVideosMessageEvent(byte[] photos, String mDevUUID, String mDevUID, int mSelectedChannel) {
        // The array is stored by reference, not copied, so later changes to it by the sender are
        // visible to whoever reads this event.
        this.photos = photos;
        this.mDevUUID = mDevUUID;
        this.mDevUID = mDevUID;
        this.mSelectedChannel = mSelectedChannel;
    }

    public byte[] getPhotos() {
        return photos;
    }

    public void setPhotos(byte[] photos) {
        this.photos = photos;
    }

    public String getmDevUUID() {
        return mDevUUID;
    }

    public void setmDevUUID(String mDevUUID) {
        this.mDevUUID = mDevUUID;
    }

    public String getmDevUID() {
        return mDevUID;
    }

    public void setmDevUID(String mDevUID) {
        this.mDevUID = mDevUID;
    }

    public int getmSelectedChannel() {
        return mSelectedChannel;
    }

    public void setmSelectedChannel(int mSelectedChannel) {
        this.mSelectedChannel = mSelectedChannel;
    }
}
