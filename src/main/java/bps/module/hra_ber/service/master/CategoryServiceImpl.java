/*
 * Serves categories from CommonRepository. get, list and listByAllocation leave out categories
 * flagged deleted, get by throwing a not-found BPException; save and delete pass straight to the
 * repository with the executor. The two list-with methods load categories, then in memory drop
 * deleted or off-type children, sort the rest by title and discard categories left empty.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.ConditionValue;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.core.util.UserUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.CategoryFilter;
import bps.module.hra_ber.model.master.Category;
import bps.module.hra_ber.model.master.CategoryAllocations;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.Inventory;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CategoryServiceImpl implements CategoryService {

    private final CommonRepository commonRepository;

    @Override
    public Category get(long id) throws BPException {
        var result = commonRepository.get(Category.class, id);
        // A deleted category is reported exactly like a missing id, so callers cannot tell the two
        // apart.
        if (result == null || result.isDeleted()) {
            // Both message keys are errors.not_found; placeholder 0 is the localized category
            // label and placeholder 1 the requested id.
            throw new BPException(
                    "errors.not_found",
                    "errors.not_found",
                    new BPException.WEP[] {
                            new BPException.WEP("0", MessageUtils.getMessage("hra_ber.category")),
                            new BPException.WEP("1", id)});
        }
        return result;
    }

    @Override
    public void save(Category category, User executor) {
        commonRepository.save(category, executor);
    }

    @Override
    public void delete(long id, User executor) {
        commonRepository.delete(Category.class, id, executor);
    }

    @Override
    public void list(Table<Category> table, CategoryFilter filter) {
        // Inner join on the titles map limited to the entry keyed by the context language, so a
        // category without a title in that language does not appear, and the title filter matches
        // against that one title.
        commonRepository.list(
                Category.class,
                table,
                new Filter()
                        .join(Join.joinInner("titles", "title"))
                        .where(new ConditionValue[] {
                                Condition.equal("deleted", Boolean.FALSE),
                                Condition.equal("key(title)", UserUtils.getContextLanguage()),
                                Condition.equal("allocation", filter.getAllocation()).ifNotEmpty(),
                                Condition.anywhere("title", filter.getTitle()).ifNotEmpty()}));
    }

    @Override
    public List<Category> listByAllocation(CategoryAllocations allocation) {
        // A null allocation returns an empty list without any query.
        if (allocation == null) {
            return Collections.emptyList();
        }
        return commonRepository.all(
                Category.class,
                new Filter().where(new ConditionValue[] {
                        Condition.equal("allocation", allocation),
                        Condition.equal("deleted", Boolean.FALSE)}));
    }

    @Override
    public List<Category> listWithDocuments(ChecklistType checklistType) {
        // Fetches only categories with a non-empty documents collection, naming documents.files to
        // load with them; the category deleted flag is not checked here.
        List<Category> categories = commonRepository.all(
                Category.class,
                new Filter().where(new ConditionValue[] {Condition.isNotEmptyCollection("documents")}),
                new String[] {"documents.files"});

        return categories.stream()
                .filter(c -> {
                    // Deleted documents are always dropped; with a null checklistType every
                    // remaining document is kept, otherwise only those listing that type.
                    List<Document> documents = c.getDocuments().stream()
                            .filter(d -> {
                                if (d.isDeleted()) {
                                    return false;
                                }
                                if (checklistType != null) {
                                    return d.getChecklistTypes().contains(checklistType);
                                }
                                return true;
                            })
                            .collect(Collectors.toList());

                    // Null titles sort first, then case-insensitive order: titles null, "beta",
                    // "Alpha" end up as null, "Alpha", "beta".
                    documents.sort((d1, d2) -> {
                        if (d1.getTitle() == null) {
                            return d2.getTitle() == null ? 0 : -1;
                        }
                        if (d2.getTitle() == null) {
                            return 1;
                        }
                        return d1.getTitle().compareToIgnoreCase(d2.getTitle());
                    });

                    // A category whose documents were all filtered out, for example its only
                    // document is deleted, is dropped from the result.
                    if (documents.isEmpty()) {
                        return false;
                    }
                    // The category's list is replaced by the filtered, sorted one, so callers see
                    // only the matching documents.
                    c.setDocuments(documents);
                    return true;
                })
                .collect(Collectors.toList());
    }

    @Override
    public List<Category> listWithInventories(ChecklistType checklistType) {
        // Mirrors listWithDocuments for inventories, but only the inventories path is named for
        // loading, with no nested files.
        List<Category> categories = commonRepository.all(
                Category.class,
                new Filter().where(new ConditionValue[] {Condition.isNotEmptyCollection("inventories")}),
                new String[] {"inventories"});

        return categories.stream()
                .filter(c -> {
                    List<Inventory> inventories = c.getInventories().stream()
                            .filter(i -> {
                                if (i.isDeleted()) {
                                    return false;
                                }
                                if (checklistType != null) {
                                    return i.getChecklistTypes().contains(checklistType);
                                }
                                return true;
                            })
                            .collect(Collectors.toList());

                    // Same ordering as for documents: null titles first, then case-insensitive by
                    // title.
                    inventories.sort((i1, i2) -> {
                        if (i1.getTitle() == null) {
                            return i2.getTitle() == null ? 0 : -1;
                        }
                        if (i2.getTitle() == null) {
                            return 1;
                        }
                        return i1.getTitle().compareToIgnoreCase(i2.getTitle());
                    });

                    if (inventories.isEmpty()) {
                        return false;
                    }
                    // Returned categories carry only the kept inventories, not their full set.
                    c.setInventories(inventories);
                    return true;
                })
                .collect(Collectors.toList());
    }
}
