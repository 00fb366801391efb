/*
 * Job profile master data service that delegates to the shared repository. get treats a
 * flagged-deleted profile the same as a missing one. The listing shows non-deleted profiles that
 * have a title in the context language, optionally narrowed by title text.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.core.util.UserUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.JobProfileFilter;
import bps.module.hra_ber.model.master.JobProfile;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class JobProfileServiceImpl implements JobProfileService {

    private final CommonRepository commonRepository;

    @Override
    public JobProfile get(final long id) throws BPException {
        final JobProfile jobProfile = this.commonRepository.get(JobProfile.class, id);
        // The error's parameter 0 is the localized entity name and parameter 1 is the requested
        // id.
        if (jobProfile == null || jobProfile.isDeleted()) {
            throw new BPException("errors.not_found", "errors.not_found",
                    new BPException.WEP("0", MessageUtils.getMessage("hra_ber.jobprofile")),
                    new BPException.WEP("1", id));
        }

        return jobProfile;
    }

    @Override
    public void save(final JobProfile jobProfile, final User executor) {
        this.commonRepository.save(jobProfile, executor);
    }

    @Override
    public void delete(final long id, final User executor) {
        this.commonRepository.delete(JobProfile.class, id, executor);
    }

    @Override
    public void list(final Table<JobProfile> table, final JobProfileFilter filter) {
        // The inner join on the title key for the context language drops any profile that has no
        // title in that language.
        this.commonRepository.list(JobProfile.class, table, new Filter()
                .join(Join.joinInner("titles", "title"))
                .where(
                        Condition.equal("deleted", Boolean.FALSE),
                        Condition.equal("key(title)", UserUtils.getContextLanguage()),
                        Condition.anywhere("title", filter.getTitle()).ifNotEmpty()
                ));
    }
}
