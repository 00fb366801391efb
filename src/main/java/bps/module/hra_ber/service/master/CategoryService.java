/*
 * Extends the generic entity operations with a paged table listing, a lookup by allocation, and
 * category lists narrowed to those holding documents or inventories of a checklist type.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.module.hra_ber.filter.CategoryFilter;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.ChecklistType;

import java.util.List;

public interface CategoryService extends BaseEntityService<Category> {

    void list(Table<Category> table, CategoryFilter filter);

    List<Category> listByAllocation(CategoryAllocations allocation);

    List<Category> listWithDocuments(ChecklistType checklistType);

    List<Category> listWithInventories(ChecklistType checklistType);
}
