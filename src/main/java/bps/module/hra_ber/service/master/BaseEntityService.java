/*
 * Generic lookup, save and delete of one entity type by id; writes also take the executing User.
 */
package bps.module.hra_ber.service.master;

import bps.core.util.BPException;
import bps.module.admin.model.User;

public interface BaseEntityService<T> {

    T get(long id) throws BPException;

    void save(T entity, User executor) throws BPException;

    void delete(long id, User executor) throws BPException;
}
