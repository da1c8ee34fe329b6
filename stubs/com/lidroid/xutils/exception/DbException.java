// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2's DbException: a failed DbUtils operation. */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
