/* Stand-in for the host platform's table naming: a module's entity X is stored in the table <module>_X. */
package bps.host;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.ImplicitEntityNameSource;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyJpaCompliantImpl;

public class HostNaming extends ImplicitNamingStrategyJpaCompliantImpl {

    @Override
    public Identifier determinePrimaryTableName(ImplicitEntityNameSource source) {
        final String className = source.getEntityNaming().getClassName();
        final String[] parts = className.split("\\.");
        final String prefix = parts.length > 3 && parts[1].equals("module") ? parts[2] + "_" : "";
        return toIdentifier(prefix + parts[parts.length - 1], source.getBuildingContext());
    }
}
