/*
 * Company master data service that delegates every operation to the shared repository. get rejects
 * missing and flagged-deleted companies alike. The listing returns only non-deleted companies
 * whose title in the caller's context language matches the filter.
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
import bps.module.hra_ber.filter.CompanyFilter;
import bps.module.hra_ber.model.master.Company;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class CompanyServiceImpl implements CompanyService {

    private final CommonRepository commonRepository;

    @Override
    public Company get(final long id) throws BPException {
        final Company company = this.commonRepository.get(Company.class, id);
        // A company flagged as deleted is reported just like a missing one. The error carries the
        // localized entity name as parameter 0 and the id as parameter 1 for the message text.
        if (company == null || company.isDeleted()) {
            throw new BPException("errors.not_found", "errors.not_found",
                    new BPException.WEP("0", MessageUtils.getMessage("hra_ber.company")),
                    new BPException.WEP("1", id));
        }

        return company;
    }

    @Override
    public void save(final Company company, User executor) {
        this.commonRepository.save(company, executor);
    }

    @Override
    public void delete(final long id, User executor) {
        this.commonRepository.delete(Company.class, id, executor);
    }

    @Override
    public void list(final Table<Company> table, final CompanyFilter filter) {
        // The inner join on the titles map, limited to the key for the context language, leaves
        // out any company that has no title in that language. The title text filter applies only
        // when it is set.
        this.commonRepository.list(Company.class, table, new Filter()
                .join(Join.joinInner("titles", "title"))
                .where(
                        Condition.equal("deleted", Boolean.FALSE),
                        Condition.equal("key(title)", UserUtils.getContextLanguage()),
                        Condition.anywhere("title", filter.getTitle()).ifNotEmpty()
                ));
    }
}
