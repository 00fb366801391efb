/* Stand-in for the host platform: one option of a select or a hint, an id and its label. */
package bps.core.util;

import java.io.Serializable;

public class IdLabel implements Serializable {

    private final String id;
    private final String label;

    public IdLabel(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
