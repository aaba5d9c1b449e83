/*
 * Declares paired realmGet$ and realmSet$ accessors for a yacht record's id, name and RealmList of
 * Control records.
 */
package io.realm;

import com.torrizo.navcommeye.yachts.control.Control;

public interface YachtRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$name();
    public RealmList<Control> realmGet$controls();
    public void realmSet$id(long value);
    public void realmSet$name(String value);
    public void realmSet$controls(RealmList<Control> value);
}
