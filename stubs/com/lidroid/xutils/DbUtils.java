// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's DbUtils: a small ORM over SQLite ("xUtils.db", version 1). The table is
 * the @Table name; columns are the fields (the @Column name, else the field name) of type String,
 * int, long, boolean, double or float and their wrappers, except static and transient ones. The
 * field named "id" is the INTEGER PRIMARY KEY AUTOINCREMENT column; an
 * id of null or 0 counts as unset. Tables are created on the first save.
 */
public class DbUtils {

    private static DbUtils instance;
    private static final Map<Class<?>, List<Col>> COLUMNS = new HashMap<Class<?>, List<Col>>();
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class);

    private final SQLiteDatabase db;

    private static final class Col {
        final Field field;
        final String name;
        final boolean isId;

        Col(Field field, String name, boolean isId) {
            this.field = field;
            this.name = name;
            this.isId = isId;
        }
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The library keeps one instance per database name and has overloads for another name,
     * directory, version or upgrade listener. Here there is only the single xUtils.db, and its
     * version is set to 1 only when it is new.
     */
    public static synchronized DbUtils create(Context context) {
        if (instance == null) {
            SQLiteDatabase db = context.getApplicationContext().openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
            if (db.getVersion() == 0) {
                db.setVersion(1);
            }
            instance = new DbUtils(db);
        }
        return instance;
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        try {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName(entityType)});
            try {
                return c.moveToFirst() && c.getInt(0) > 0;
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity; the new id is set on it. */
    public void save(Object entity) throws DbException {
        // In the library only saveBindingId writes the new id back into the entity, while save
        // leaves it alone. Here save does it too.
        insert(entity, false);
    }

    /** Inserts the entity when its id is unset, else replaces the row with that id. */
    private void saveOrUpdate(Object entity) throws DbException {
        insert(entity, true);
    }

    /** All in one transaction; null or empty does nothing. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes every row; does nothing when the table does not exist. */
    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        try {
            db.delete(quote(tableName(entityType)), null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /** The first matching row, or null (also when the table does not exist). */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, "1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The matching rows, or null when the table does not exist. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        try {
            Cursor c = db.query(quote(tableName(type)), null, selector.getWhere(), selector.getArgs(), null, null, null, limit);
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                while (c.moveToNext()) {
                    Object entity = ctor.newInstance();
                    for (Col col : columns(type)) {
                        int i = c.getColumnIndex(col.name);
                        if (i >= 0) {
                            read(c, i, col.field, entity);
                        }
                    }
                    result.add((T) entity);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Class<?> type = entity.getClass();
        try {
            createTableIfNotExist(type);
            ContentValues values = new ContentValues();
            Col idCol = null;
            for (Col col : columns(type)) {
                Object v = col.field.get(entity);
                if (col.isId) {
                    idCol = col;
                    if (v == null || ((Number) v).longValue() == 0) {
                        continue;
                    }
                }
                put(values, col.name, v);
            }
            long rowId = db.insertWithOnConflict(quote(tableName(type)), null, values,
                    replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
            if (rowId == -1) {
                throw new DbException(new IllegalStateException("insert into " + tableName(type) + " failed"));
            }
            if (idCol != null) {
                Class<?> t = idCol.field.getType();
                idCol.field.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void createTableIfNotExist(Class<?> type) {
        // The library also adds constraints from @Unique, @NotNull, @Check and column default
        // values, and runs @Table's execAfterTableCreated. None of that happens here.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
        List<Col> cols = columns(type);
        for (int i = 0; i < cols.size(); i++) {
            Col col = cols.get(i);
            Class<?> t = col.field.getType();
            sql.append(i > 0 ? ", " : "").append(quote(col.name)).append(col.isId ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                    : t == String.class ? " TEXT" : t == double.class || t == Double.class || t == float.class
                    || t == Float.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static synchronized List<Col> columns(Class<?> type) {
        List<Col> cols = COLUMNS.get(type);
        if (cols != null) {
            return cols;
        }
        cols = new ArrayList<Col>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields of other types, such as Date, byte[], short or char, are stored by the
                // library through its column converters. Here they are skipped and never saved or
                // read.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || !TYPES.contains(f.getType())) {
                    continue;
                }
                Column column = f.getAnnotation(Column.class);
                // Only a field named exactly id becomes the key. The library also takes _id or a
                // field marked with @Id.
                boolean isId = "id".equals(f.getName());
                String name = column != null ? column.column() : f.getName();
                f.setAccessible(true);
                Col col = new Col(f, name, isId);
                if (isId) {
                    cols.add(0, col);
                } else {
                    cols.add(col);
                }
            }
        }
        COLUMNS.put(type, cols);
        return cols;
    }

    private static void put(ContentValues values, String name, Object v) {
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof String) {
            values.put(name, (String) v);
        } else if (v instanceof Boolean) {
            values.put(name, (Boolean) v ? 1 : 0);
        } else if (v instanceof Integer || v instanceof Long) {
            values.put(name, ((Number) v).longValue());
        } else {
            values.put(name, ((Number) v).doubleValue());
        }
    }

    private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(i) != 0);
        } else if (t == double.class || t == Double.class) {
            f.set(entity, c.getDouble(i));
        } else {
            f.set(entity, c.getFloat(i));
        }
    }
}
