/*
 * Document master data service that handles each document together with its map of files. get and
 * list both ask the repository to load the files. save writes each file before the document,
 * inside one transaction.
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
import bps.module.hra_ber.filter.DocumentFilter;
import bps.module.hra_ber.model.master.Document;

import java.util.List;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DocumentServiceImpl implements DocumentService {

    private final CommonRepository commonRepository;

    @Override
    public Document get(final long id) throws BPException {
        // A filtered query is used instead of a plain lookup by id so that the files can be
        // fetched as well. The id filter matches at most one row, so index 0 is the document, and
        // a deleted flag counts as not found.
        final List<Document> documents = this.commonRepository.all(Document.class,
                new Filter().where(Condition.equal("id", id)),
                new String[]{"files"});
        if (documents == null || documents.isEmpty() || documents.get(0).isDeleted()) {
            throw new BPException("errors.not_found", "errors.not_found",
                    new BPException.WEP("0", MessageUtils.getMessage("hra_ber.document")),
                    new BPException.WEP("1", id));
        }

        return documents.get(0);
    }

    @Override
    @Transactional
    public void save(Document document, User executor) {
        if (document == null) throw new IllegalArgumentException("document must not ne null");

        if (document.getFiles() != null && !document.getFiles().isEmpty()) {
            // Files are saved without an executor and before the document, so that the document
            // points at stored files when it is saved.
            document.getFiles().values().stream().forEach(this.commonRepository::save);
        }

        this.commonRepository.save(document, executor);
    }

    @Override
    public void delete(final long id, User executor) {
        this.commonRepository.delete(Document.class, id, executor);
    }

    @Override
    public void list(final Table<Document> table, final DocumentFilter filter) {
        // Only documents with a title in the context language are listed, because of the inner
        // join on that language's title key. The files are loaded with each row.
        this.commonRepository.list(Document.class, table,  new Filter()
                .join(Join.joinInner("titles", "title"))
                .where(
                    Condition.equal("deleted", Boolean.FALSE),
                    Condition.equal("key(title)", UserUtils.getContextLanguage()),
                    Condition.equal("category", filter.getCategory()).ifNotEmpty(),
                    Condition.anywhere("note", filter.getNote()).ifNotEmpty(),
                    Condition.anywhere("title", filter.getTitle()).ifNotEmpty()
                ), new String[]{"files"});
    }
}
