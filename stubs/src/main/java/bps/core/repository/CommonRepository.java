/* Stand-in for the host platform: the one repository of every entity, queries built from Filters. */
package bps.core.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.hibernate.Hibernate;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import bps.core.model.DBEntity;
import bps.core.model.DBPermanentEntity;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Query;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;

@Repository
@Transactional
public class CommonRepository {

    @PersistenceContext
    private EntityManager em;

    /** Every row, soft-deleted ones included. */
    public <T> List<T> all(Class<T> type) {
        return all(type, new Filter());
    }

    public <T> List<T> all(Class<T> type, Filter filter, String... fetch) {
        return all(type, filter, null, true, 0, 0, fetch);
    }

    /** One page of the matching rows in the given order (a comma list of attributes or aliases). */
    public <T> List<T> all(Class<T> type, Filter filter, String order, boolean asc, int first, int max) {
        return all(type, filter, order, asc, first, max, new String[0]);
    }

    public <T> T find(Class<T> type, Filter filter) {
        final List<T> result = all(type, filter, null, true, 0, 1);
        return result.isEmpty() ? null : result.get(0);
    }

    /** By primary key, soft-deleted rows included; null if absent. */
    public <T> T get(Class<T> type, Long id) {
        return id == null ? null : em.find(type, id);
    }

    /** By primary key with the given dotted paths loaded, so they can be read after the transaction. */
    public <T> T getStateful(Class<T> type, Long id, String... fetch) {
        final T entity = get(type, id);
        initialize(entity, fetch);
        return entity;
    }

    /** The row, locked for writing until the transaction ends; its changes are written at commit. */
    public <T> T acquireLock(Class<T> type, Long id) {
        return id == null ? null : em.find(type, id, LockModeType.PESSIMISTIC_WRITE);
    }

    /** Fills the table with its current page, the total count and the rows' fetch paths. */
    public <T> void list(Class<T> type, Table<T> table, Filter filter, String... fetch) {
        final Query count = new Query(filter.aliases());
        final String from = " from " + type.getName() + " " + Query.ROOT + filter.toJpql(count);
        final TypedQuery<Long> countQuery = em.createQuery(
                "select count(" + (filter.isDistinct() ? "distinct " : "") + Query.ROOT + ")" + from, Long.class);
        count.getParams().forEach(countQuery::setParameter);
        table.setTotal(countQuery.getSingleResult());
        if (table.getPage() > table.getPages()) table.setPage(table.getPages());
        table.setRows(all(type, filter, table.getOrder(), table.isAsc(),
                (table.getPage() - 1) * table.getPageSize(), table.getPageSize(), fetch));
    }

    private <T> List<T> all(Class<T> type, Filter filter, String order, boolean asc, int first, int max, String... fetch) {
        final Query query = new Query(filter.aliases());
        final StringBuilder jpql = new StringBuilder("select ")
                .append(filter.isDistinct() ? "distinct " : "").append(Query.ROOT)
                .append(" from ").append(type.getName()).append(' ').append(Query.ROOT)
                .append(filter.toJpql(query));
        if (order != null && !order.isBlank()) {
            jpql.append(" order by ");
            final String[] keys = order.split(",");
            for (int i = 0; i < keys.length; i++) {
                jpql.append(i > 0 ? ", " : "").append(query.path(keys[i])).append(asc ? " asc" : " desc");
            }
        }
        final TypedQuery<T> q = em.createQuery(jpql.toString(), type);
        query.getParams().forEach(q::setParameter);
        if (first > 0) q.setFirstResult(first);
        if (max > 0) q.setMaxResults(max);
        final List<T> result = q.getResultList();
        result.forEach(e -> initialize(e, fetch));
        return result;
    }

    /**
     * Insert when new, else update; the generated id (and a file's guid) are set on the argument.
     * No flush here: a child may be saved before its new parent in the same transaction.
     */
    public Object save(Object entity) {
        if (entity == null) return null;
        if (entity instanceof BPSFile && ((BPSFile) entity).getGuid() == null) {
            ((BPSFile) entity).setGuid(UUID.randomUUID().toString());
        }
        if (entity instanceof DBEntity && ((DBEntity) entity).getId() == null) {
            em.persist(entity);
            return entity;
        }
        return em.contains(entity) ? entity : em.merge(entity);
    }

    public Object save(Object entity, User executor) {
        return save(entity);
    }

    public void saveBulk(Collection<?> entities) {
        entities.forEach(this::save);
    }

    /** Soft delete: the row stays and get still returns it. */
    public void delete(Class<?> type, Long id, User executor) {
        final Object entity = get(type, id);
        if (entity instanceof DBPermanentEntity) {
            ((DBPermanentEntity) entity).setDeleted(true);
        } else if (entity != null) {
            em.remove(entity);
        }
    }

    /** Physical removal. */
    public void delete(Object entity) {
        em.remove(em.contains(entity) ? entity : em.merge(entity));
    }

    /** Loads each dotted path (a.b.c) of the entity, through collections and maps. */
    private void initialize(Object entity, String... paths) {
        if (entity == null || paths == null) return;
        for (String path : paths) {
            initialize(entity, Arrays.asList(path.split("\\.")));
        }
    }

    private void initialize(Object entity, List<String> path) {
        if (entity == null || path.isEmpty()) return;
        final Object value = new BeanWrapperImpl(entity).getPropertyValue(path.get(0));
        Hibernate.initialize(value);
        final List<String> rest = path.subList(1, path.size());
        final Collection<?> values = value instanceof Map ? ((Map<?, ?>) value).values()
                : value instanceof Collection ? new ArrayList<>((Collection<?>) value) : Arrays.asList(value);
        for (Object v : values) {
            Hibernate.initialize(v);
            initialize(v, rest);
        }
    }
}
