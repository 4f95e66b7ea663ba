package remote;

import backends.Backend;

import providers.EventPayload;

/** A backend that sends events to a server; it prepares each payload before it is stored. */
public interface RemoteBackend extends Backend {
    EventPayload prepare(EventPayload payload);
}
