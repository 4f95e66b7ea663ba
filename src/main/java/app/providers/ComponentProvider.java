package app.providers;

import backends.BackendLookup;
import clock.TimeSource;
import factory.InstanceFactory;
import scheduling.BackendScheduler;
import scheduling.EventScheduler;
import source.ValueSource;
import store.EventRepository;
import store.LocalEventStore;
import store.SchemaHelper;
import store.StoreConfig;
import sync.CriticalSectionGuard;
import upload.EventUploader;
import upload.UploadInitializer;
import upload.UploadScheduler;

import java.util.concurrent.Executor;

/**
 * An {@link InstanceFactory} that builds one of three components from five
 * {@link ValueSource} dependencies.
 *
 * <p>The {@code kind} field selects which component is produced.
 */
public final class ComponentProvider implements InstanceFactory {

    /** First dependency. */
    public final ValueSource primary;

    /** Second dependency. */
    public final ValueSource secondary;

    /** Third dependency. */
    public final ValueSource tertiary;

    /** Fourth dependency – interpretation depends on {@code kind}. */
    public final ValueSource quaternary;

    /** Fifth dependency – interpretation depends on {@code kind}. */
    public final ValueSource quinary;

    /**
     * Selector that controls which concrete component is built.
     *
     * Specific values are interpreted in {@link #get()}.
     */
    public final int kind;

    /**
     * The same five slots feed every kind. What each slot must hold is fixed only by the casts in
     * get(), so a slot of the wrong type fails there with a ClassCastException.
     */
    public ComponentProvider(
            ValueSource primary,
            ValueSource secondary,
            InstanceFactory tertiary,
            ValueSource quaternary,
            ValueSource quinary,
            int kind
    ) {
        this.kind = kind;

        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;

        this.quaternary = quaternary;
        this.quinary = quinary;
    }

    /**
     * Creates the concrete component based on {@code kind}
     * and its associated dependencies.
     *
     * <p>Supported {@code kind} values:
     * <ul>
     *   <li><b>0</b> – {@link EventRuntime}</li>
     *   <li><b>1</b> – {@link BackendScheduler}</li>
     *   <li><b>any other value</b> – {@link LocalEventStore}; the fifth dependency is passed on as is</li>
     * </ul>
     */
    @Override
    public final Object get() {

        // Every call builds a new component from the sources; nothing is kept between calls.
        switch (kind) {

            case 0: {
                TimeSource wallClock =
                        (TimeSource) primary.get();

                TimeSource monotonicClock =
                        (TimeSource) secondary.get();

                EventScheduler scheduler =
                        (EventScheduler) tertiary.get();

                EventUploader uploader =
                        (EventUploader) quaternary.get();

                UploadInitializer uploadInitializer =
                        (UploadInitializer) quinary.get();

                return new EventRuntime(
                        wallClock,
                        monotonicClock,
                        scheduler,
                        uploader,
                        uploadInitializer
                );
            }

            case 1: {
                Executor executor =
                        (Executor) primary.get();

                BackendLookup backendLookup =
                        (BackendLookup) secondary.get();

                UploadScheduler uploadScheduler =
                        (UploadScheduler) tertiary.get();

                EventRepository repository =
                        (EventRepository) quaternary.get();

                CriticalSectionGuard guard =
                        (CriticalSectionGuard) quinary.get();

                return new BackendScheduler(
                        executor,
                        backendLookup,
                        uploadScheduler,
                        repository,
                        guard
                );
            }

            // Every kind other than 0 or 1, negatives included, lands here, so a wrong selector
            // builds a LocalEventStore instead of failing.
            default: {
                TimeSource wallClock =
                        (TimeSource) primary.get();

                TimeSource monotonicClock =
                        (TimeSource) secondary.get();

                StoreConfig config =
                        (StoreConfig) tertiary.get();

                SchemaHelper schema =
                        (SchemaHelper) quaternary.get();

                // quinary is passed on unresolved, so its get() is never called here; the store
                // decides when to call it.
                return new LocalEventStore(
                        wallClock,
                        monotonicClock,
                        config,
                        schema,
                        quinary
                );
            }
        }
    }
}
