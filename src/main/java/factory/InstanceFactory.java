package factory;

import source.ValueSource;

/** A ValueSource that builds a new instance on each get(). */
public interface InstanceFactory extends ValueSource {
}
