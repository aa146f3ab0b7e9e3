// Part of the stand-in for the ObjectBox database on Linux Arm, where no ObjectBox native library is
// served (see BoxStore): the same Java API over an in-memory store.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore);
}
