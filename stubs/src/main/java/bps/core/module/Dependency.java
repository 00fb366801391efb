/* Stand-in for the host platform: a module another module needs, at a version. */
package bps.core.module;

public class Dependency {

    private final String moduleId;
    private final String version;

    public Dependency(String moduleId, String version) {
        this.moduleId = moduleId;
        this.version = version;
    }

    @Override
    public String toString() {
        return moduleId + " " + version;
    }
}
