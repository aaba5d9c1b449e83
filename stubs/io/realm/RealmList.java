// Stand-in for Realm's list (the Realm engine is an Android native library that does not load on
// this host): a plain list of stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
