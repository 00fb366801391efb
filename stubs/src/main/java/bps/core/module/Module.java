/* Stand-in for the host platform: what a plug-in module offers the platform. */
package bps.core.module;

import java.util.List;

import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;

public interface Module {
    String getId();

    String getVersion();

    List<Right> getRights();

    void onStart();

    void onClose();

    List<MenuItem> getMenu(User user);

    List<Dependency> getDependencies();
}
