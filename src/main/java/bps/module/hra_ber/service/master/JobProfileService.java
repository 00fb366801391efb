/*
 * Contract for job profile master data: the shared entity operations plus a filtered listing.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.module.hra_ber.filter.JobProfileFilter;
import bps.module.hra_ber.model.master.JobProfile;

public interface JobProfileService extends BaseEntityService<JobProfile> {

    void list(final Table<JobProfile> table, final JobProfileFilter filter);
}
