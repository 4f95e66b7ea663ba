/*
 * Builds a SQLite-backed LocalEventStore and a BackendScheduler through ComponentProvider,
 * schedules events, then reads the events table back. The scheduler's executor runs tasks inline,
 * so each effect (stored row, upload request or logged warning) can be checked as soon as schedule
 * returns.
 */
package scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.providers.ComponentProvider;
import app.providers.EventRuntime;

import backends.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import providers.EventDestination;
import providers.EventPayload;

import remote.RemoteBackend;

import source.ValueSource;

import store.LocalEventStore;
import store.SchemaHelper;
import store.StoreConfig;

import upload.UploadScheduler;

/** Event scheduling from ComponentProvider to the store's SQLite table. */
@RunWith(RobolectricTestRunner.class)
public class EventSchedulingTest {
    /**
     * These lists collect the messages of BackendScheduler.LOGGER, through the handler below, and
     * the backend names the scheduler asked to upload.
     */
    private final List<String> warnings = new ArrayList<>();
    private final List<String> uploads = new ArrayList<>();
    private final Handler logged = new Handler() {
        @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
        @Override public void flush() { }
        @Override public void close() { }
    };
    /**
     * Any call to this source fails the test, which shows that the store keeps it unresolved.
     */
    private final ValueSource unresolved = () -> {
        throw new AssertionError("resolved");
    };
    private LocalEventStore store;

    private static ValueSource value(Object o) {
        return () -> o;
    }

    @Before
    public void setUp() {
        // LOGGER is static, so the handler is added here and removed in tearDown to keep other
        // tests' messages out.
        BackendScheduler.LOGGER.addHandler(logged);
        // With 2 as its last argument, the provider yields the store built on an events.db helper;
        // the store's lazy source must be the very same unresolved one.
        ComponentProvider storeProvider = new ComponentProvider(value(null), value(null),
                () -> new StoreConfig(), value(new SchemaHelper(RuntimeEnvironment.getApplication(), "events.db")),
                unresolved, 2);
        store = (LocalEventStore) storeProvider.get();
        assertSame(unresolved, store.lazySource);
    }

    @After
    public void tearDown() {
        BackendScheduler.LOGGER.removeHandler(logged);
        // Closes the database the store opened.
        store.schema.close();
    }

    private BackendScheduler scheduler(Backend backend) {
        UploadScheduler upload = destination -> uploads.add(destination.backendName);
        // An inline executor and a lookup that knows only "cct"; the store fills both of the last
        // two sources, and 1 makes the provider yield a BackendScheduler.
        ComponentProvider provider = new ComponentProvider(value((java.util.concurrent.Executor) Runnable::run),
                value((backends.BackendLookup) name -> "cct".equals(name) ? backend : null),
                () -> upload, value(store), value(store), 1);
        BackendScheduler scheduler = (BackendScheduler) provider.get();
        // The same provider, passed as a supplier, backs an EventRuntime (argument 0), whose
        // scheduler must also be a BackendScheduler.
        EventRuntime runtime = (EventRuntime) new ComponentProvider(value(null), value(null), provider,
                value(null), value(null), 0).get();
        assertTrue(runtime.scheduler instanceof BackendScheduler);
        return scheduler;
    }

    private List<String> storedRows() {
        List<String> rows = new ArrayList<>();
        // Each row reads as backend:payload, in insert order.
        try (Cursor c = store.schema.getReadableDatabase()
                .rawQuery("SELECT backend_name, payload FROM events ORDER BY _id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + ":" + c.getString(1));
        }
        return rows;
    }

    @Test
    public void aScheduledEventIsStoredWithItsPreparedPayloadAndItsUploadScheduled() {
        // The backend rewrites the payload, so the stored row holds the prepared form rather than
        // the raw tap.
        RemoteBackend backend = payload -> new EventPayload("prepared " + payload.content);
        scheduler(backend).schedule(new EventDestination("cct"), new EventPayload("tap"), new callbacks.ScheduleCallback() { });
        assertEquals(List.of("cct:prepared tap"), storedRows());
        assertEquals(List.of("cct"), uploads);
        assertTrue(warnings.isEmpty());
    }

    @Test
    public void anUnregisteredBackendOrAFailureIsLoggedAndStoresNothing() {
        RemoteBackend failing = payload -> {
            throw new IllegalStateException("offline");
        };
        BackendScheduler scheduler = scheduler(failing);
        // "other" is missing from the lookup and the cct backend throws; each case logs one
        // warning, in order, and neither stores a row nor schedules an upload.
        scheduler.schedule(new EventDestination("other"), new EventPayload("tap"), new callbacks.ScheduleCallback() { });
        scheduler.schedule(new EventDestination("cct"), new EventPayload("tap"), new callbacks.ScheduleCallback() { });
        assertEquals(List.of("Transport backend 'other' is not registered", "Error scheduling event offline"), warnings);
        assertTrue(storedRows().isEmpty());
        assertTrue(uploads.isEmpty());
    }
}
