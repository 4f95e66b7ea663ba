/*
 * Stores events as rows of the SQLite events table and runs guarded tasks inside one database
 * transaction. Both paths use the schema helper's writable database, which the helper caches once
 * it is open, so a persist made by a task inside runGuarded writes within that transaction.
 */
package store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import clock.TimeSource;

import providers.EventDestination;
import providers.EventPayload;

import source.ValueSource;

import sync.CriticalSectionGuard;

/** The SQLite event store; its guard runs a task in one transaction of its database. */
public final class LocalEventStore implements EventRepository, CriticalSectionGuard {
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final StoreConfig config;
    public final SchemaHelper schema;
    /** Handed on unresolved; the store has not needed its value yet. */
    public final ValueSource lazySource;

    public LocalEventStore(TimeSource wallClock, TimeSource monotonicClock, StoreConfig config,
            SchemaHelper schema, ValueSource lazySource) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.config = config;
        this.schema = schema;
        this.lazySource = lazySource;
    }

    @Override
    public void runGuarded(Runnable task) {
        SQLiteDatabase db = schema.getWritableDatabase();
        // If task.run throws, setTransactionSuccessful is skipped, and endTransaction rolls back
        // the task's writes before the exception propagates.
        db.beginTransaction();
        try {
            task.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public long persist(EventDestination destination, EventPayload payload) {
        ContentValues row = new ContentValues();
        row.put("backend_name", destination.backendName);
        row.put("payload", payload.content);
        // insertOrThrow throws an SQLException rather than returning -1, for example when
        // backendName is null and breaks the column's NOT NULL rule; otherwise it returns the new
        // row id.
        return schema.getWritableDatabase().insertOrThrow("events", null, row);
    }
}
