// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's Selector: a SELECT on one entity's table whose conditions are joined with
 * AND. Values are bound as parameters ("?"), never written into the SQL.
 */
public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    /**
     * There is no orderBy, limit or offset here, unlike xUtils 2's Selector, so rows come back in
     * whatever order SQLite gives.
     */
    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        return and(columnName, op, value);
    }

    /** op is a SQL comparison ("=", "!=", "<", ">", "like" ...); a null value becomes IS [NOT] NULL. */
    public Selector and(String columnName, String op, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(columnName).append('"');
        if (value == null) {
            where.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause without the keyword, or null for all rows. */
    public String getWhere() {
        return where.length() > 0 ? where.toString() : null;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
