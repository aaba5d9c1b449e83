// Stand-in for Realm's model base class (the Realm engine is an Android native library that does
// not load on this host). An object is managed once created in or copied to a Realm.
package io.realm;

public abstract class RealmObject {
    Realm realm;
    private boolean deleted;

    public boolean isValid() {
        return !deleted;
    }

    /** Removes the object from its Realm and from every RealmList of that Realm that holds it. */
    public void deleteFromRealm() {
        if (realm != null) {
            realm.remove(this);
        }
        deleted = true;
    }
}
