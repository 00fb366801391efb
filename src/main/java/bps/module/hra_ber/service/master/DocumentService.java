/*
 * Contract for document master data: the shared entity operations plus a listing filtered by
 * category, note and title.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.Table;
import bps.module.hra_ber.filter.DocumentFilter;
import bps.module.hra_ber.model.master.Document;

public interface DocumentService extends BaseEntityService<Document> {

    void list(final Table<Document> table, final DocumentFilter filter);
}
