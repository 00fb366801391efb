/*
 * Declares the seniority master-data service, which adds a filtered listing into a Table to the
 * base entity operations.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.module.hra_ber.filter.SeniorityFilter;
import bps.module.hra_ber.model.master.Seniority;

public interface SeniorityService extends BaseEntityService<Seniority> {

    void list(Table<Seniority> table, SeniorityFilter filterData);
}
