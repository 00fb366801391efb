/*
 * Stores seniority records through the shared CommonRepository. get loads one record and treats a
 * missing or soft-deleted one as not found. save and delete pass straight to the repository along
 * with the acting user. list fills a caller-supplied Table with non-deleted seniorities joined to
 * their titles in the current context language.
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
import bps.module.hra_ber.filter.SeniorityFilter;
import bps.module.hra_ber.model.master.Seniority;

import org.springframework.stereotype.Service;

@Service
public class SeniorityServiceImpl implements SeniorityService {

    private final CommonRepository commonRepository;


    @Override
    public Seniority get(long id) throws BPException {
        Seniority seniority = commonRepository.get(Seniority.class, id);
        // A record flagged deleted raises the same not-found error as an absent id, so get never
        // returns a soft-deleted entry.
        if (seniority == null || seniority.isDeleted()) {
            // The message parameters are the localized entity name at position 0 and the requested
            // id at position 1.
            throw new BPException("errors.not_found", "errors.not_found",
                    new BPException.WEP[]{
                            new BPException.WEP("0", MessageUtils.getMessage("hra_ber.seniority")),
                            new BPException.WEP("1", id)
                    });
        }
        return seniority;
    }

    @Override
    public void save(Seniority seniority, User executor) {
        commonRepository.save(seniority, executor);
    }

    @Override
    public void delete(long id, User executor) {
        commonRepository.delete(Seniority.class, id, executor);
    }

    @Override
    public void list(Table<Seniority> table, SeniorityFilter filter) {
        // The inner join together with the key condition keeps only seniorities that have a title
        // entry for the context language. The title text condition is added only when the filter's
        // title is not empty.
        commonRepository.list(Seniority.class, table,
                new Filter()
                        .join(Join.joinInner("titles", "title"))
                        .where(
                                Condition.equal("deleted", false),
                                Condition.equal("key(title)", UserUtils.getContextLanguage()),
                                Condition.anywhere("title", filter.getTitle()).ifNotEmpty()
                        )
        );
    }

    /**
     * The repository arrives by constructor injection and is the object's only state.
     */
    public SeniorityServiceImpl(CommonRepository commonRepository) {
        this.commonRepository = commonRepository;
    }
}
