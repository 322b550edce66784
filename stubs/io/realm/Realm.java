/*
 * Stand-in for the Realm object store (io.realm), whose native library cannot load here. Every
 * stored object lives in one file in the app's files folder, written with Java serialization at
 * the end of each transaction, so rows persist across restarts of the app.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {
    private static final Object LOCK = new Object();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final File file;
    private final RealmConfiguration configuration;
    /** Stored objects by class name. */
    private LinkedHashMap<String, ArrayList<RealmObject>> tables;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.file = new File(context.getFilesDir(), configuration.name);
        this.tables = read();
    }

    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // Realm.init by itself sets a default configuration in Realm, but here
        // setDefaultConfiguration must be called as well. Each call here also returns a new
        // instance, while Realm hands back a cached instance for each thread.
        if (context == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and set a default configuration first");
        }
        return new Realm(defaultConfiguration);
    }

    /** Runs the transaction on the latest stored state and writes the result. */
    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            tables = read();
            transaction.execute(this);
            write();
        }
    }

    /** Inserts the object, or replaces the stored one with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        // There is no transaction check here. Realm throws when it is called outside a write
        // transaction. Here the change stays only in memory, and the next executeTransaction drops
        // it when it rereads the file.
        String table = object.getClass().getName();
        if (!tables.containsKey(table)) {
            tables.put(table, new ArrayList<RealmObject>());
        }
        List<RealmObject> rows = tables.get(table);
        Field key = primaryKey(object.getClass());
        if (key != null) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (Objects.equals(value(key, rows.get(i)), value(key, object))) {
                    rows.remove(i);
                }
            }
        }
        rows.add(object);
    }

    /** A query over every stored object of the class. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        List<RealmObject> stored = tables.get(clazz.getName());
        if (stored != null) {
            for (RealmObject row : stored) {
                rows.add(clazz.cast(row));
            }
        }
        return new RealmQuery<>(rows);
    }

    /**
     * The body is empty, so the instance stays usable after close, whereas Realm throws when a
     * closed instance is used.
     */
    @Override
    public void close() {
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, ArrayList<RealmObject>> read() {
        synchronized (LOCK) {
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    return (LinkedHashMap<String, ArrayList<RealmObject>>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    // A file written by other model classes cannot be read back.
                    if (!configuration.deleteIfMigrationNeeded) {
                        throw new IllegalStateException("Stored objects cannot be read: " + file, e);
                    }
                    file.delete();
                }
            }
            return new LinkedHashMap<>();
        }
    }

    private void write() {
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + temp, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Cannot replace " + file);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
