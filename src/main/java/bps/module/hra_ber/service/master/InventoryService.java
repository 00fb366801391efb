/*
 * Contract for inventory master data: the shared entity operations plus a filtered listing.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.module.hra_ber.filter.InventoryFilter;
import bps.module.hra_ber.model.master.Inventory;

public interface InventoryService extends BaseEntityService<Inventory> {
    void list(final Table<Inventory> table, final InventoryFilter filter);
}
