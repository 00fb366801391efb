/*
 * Contract for company master data: the shared entity operations plus a filtered, table-backed
 * listing.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.module.hra_ber.filter.CompanyFilter;
import bps.module.hra_ber.model.master.Company;

public interface CompanyService extends BaseEntityService<Company> {

    void list(final Table<Company> table, final CompanyFilter filter);
}
