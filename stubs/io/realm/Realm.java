// Stand-in for Realm (the Realm engine is an Android native library that does not load on this
// host). Objects are kept in memory, one store per Realm file (the context's files dir plus the
// configuration's name), so every instance opened on the same file sees the same objects.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, List<RealmObject>> stores = new HashMap<>();

    private final List<RealmObject> objects;

    private Realm(RealmConfiguration configuration) {
        List<RealmObject> store = stores.get(configuration.path);
        if (store == null) {
            store = new ArrayList<>();
            stores.put(configuration.path, store);
        }
        objects = store;
    }

    /** A second init keeps the default configuration that is already set. */
    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    /**
     * The body is empty here, so writes need no open transaction; Realm itself throws
     * IllegalStateException when data is changed outside a write transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : objects) {
            if (type.isInstance(object)) {
                found.add(type.cast(object));
            }
        }
        return new RealmQuery<>(found);
    }

    public <E extends RealmObject> E createObject(Class<E> type, Object primaryKey) {
        try {
            E object = type.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    field.set(object, field.getType() == long.class ? ((Number) primaryKey).longValue() : primaryKey);
                }
            }
            return copyToRealm(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * This stores and returns the same instance, and no duplicate primary key is rejected. Realm's
     * copyToRealm returns a new managed copy and throws on a duplicate primary key.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        object.realm = this;
        objects.add(object);
        return object;
    }

    void remove(RealmObject deleted) {
        objects.remove(deleted);
        for (RealmObject object : objects) {
            for (Field field : object.getClass().getDeclaredFields()) {
                if (field.getType() == RealmList.class) {
                    ((RealmList<?>) read(object, field.getName())).remove(deleted);
                }
            }
        }
    }

    static Object read(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
