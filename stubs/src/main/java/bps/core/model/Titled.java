/* Stand-in for the host platform: an entity with a display title. */
package bps.core.model;

public interface Titled {
    String getTitle();
}
