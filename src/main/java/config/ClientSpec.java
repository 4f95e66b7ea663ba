package config;

/** A client configuration, identified by its version. */
public final class ClientSpec {
    public final int version;

    public ClientSpec(int version) {
        this.version = version;
    }
}
