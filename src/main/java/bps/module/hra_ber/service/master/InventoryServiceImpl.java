/*
 * Inventory master data service that delegates to the shared repository. get treats deleted items
 * as missing. The listing combines the language title join with filters on title, checklist type,
 * order flag and category.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.core.util.ObjectUtils;
import bps.core.util.UserUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.InventoryFilter;
import bps.module.hra_ber.model.master.Inventory;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class InventoryServiceImpl implements InventoryService {

    private final CommonRepository commonRepository;

    @Override
    public Inventory get(long id) throws BPException {
        // Missing and soft-deleted inventory items both raise the same not-found error, with the
        // localized entity name and the id as its parameters.
        final Inventory inventory = this.commonRepository.get(Inventory.class, id);
        if (inventory == null || inventory.isDeleted()) {
            throw new BPException("errors.not_found", "errors.not_found",
                    new BPException.WEP("0", MessageUtils.getMessage("hra_ber.inventory")),
                    new BPException.WEP("1", id));
        }

        return inventory;
    }

    @Override
    public void save(Inventory inventory, User executor) {
        this.commonRepository.save(inventory, executor);
    }

    @Override
    public void delete(final long id, User executor) {
        this.commonRepository.delete(Inventory.class, id, executor);
    }

    @Override
    public void list(Table<Inventory> table, InventoryFilter filter) {
        this.commonRepository.list(Inventory.class, table, new Filter()
                .join(Join.joinInner("titles", "title"))
                .where(
                        Condition.equal("deleted", Boolean.FALSE),
                        Condition.equal("key(title)", UserUtils.getContextLanguage()),
                        Condition.anywhere("title", filter.getTitle()).ifNotEmpty(),
                        Condition.contains("checklistTypes", filter.getChecklistType()).ifNotEmpty(),
                        Condition.equal("order", ObjectUtils.toBoolean(filter.getOrder()) ? Boolean.TRUE : null).ifNotEmpty(),
                        Condition.equal("category", filter.getCategory()).ifNotEmpty()
                ));
    }
}
