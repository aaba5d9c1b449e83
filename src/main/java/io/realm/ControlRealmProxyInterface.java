/*
 * Declares paired realmGet$ and realmSet$ accessors for a control record's id, udid, name, type,
 * relay bytes, keyboard and the Yacht it refers to.
 */
package io.realm;

import com.torrizo.navcommeye.yachts.Yacht;

public interface ControlRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$udid();
    public String realmGet$name();
    public int realmGet$type();
    public byte[] realmGet$relays();
    /**
     * Boxed Integer, unlike the int type, so the keyboard value can be null.
     */
    public Integer realmGet$keyboard();
    public Yacht realmGet$yacht();
    public void realmSet$id(long value);
    public void realmSet$udid(String value);
    public void realmSet$name(String value);
    public void realmSet$type(int value);
    public void realmSet$relays(byte[] value);
    public void realmSet$keyboard(Integer value);
    public void realmSet$yacht(Yacht value);
}
