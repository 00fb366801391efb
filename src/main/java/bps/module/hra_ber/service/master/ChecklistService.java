/*
 * Extends the generic entity operations for checklists with a paged table listing, a lookup by
 * allocation and checklist type, and turning serialized check strings back into sets of inventory
 * and document checks.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.hra_ber.filter.ChecklistFilter;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistAllocation;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.InventoryCheck;

import java.util.Set;

public interface ChecklistService extends BaseEntityService<Checklist> {

    void list(Table<Checklist> table, ChecklistFilter filter);

    Checklist findByAllocation(ChecklistAllocation allocation, ChecklistType checklistType);

    /**
     * Needs the checklist and folder alongside the string and, unlike the listing and allocation
     * methods, declares BPException.
     */
    Set<InventoryCheck> deserializeInventoryChecks(String serializedInventoryChecks, Checklist checklist, Folder folder) throws BPException;

    Set<DocumentCheck> deserializeDocumentChecks(String serializedDocumentChecks, Checklist checklist, Folder folder) throws BPException;
}
