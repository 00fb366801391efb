/* Stand-in for the admin module of the host platform: the global key/value settings. */
package bps.module.admin.repository;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import bps.module.admin.model.Setting;

@Repository
@Transactional
public class SettingsRepository {

    @PersistenceContext
    private EntityManager em;

    public String getString(String key) {
        final Setting setting = em.find(Setting.class, key);
        return setting == null ? null : setting.getValue();
    }

    public void setString(String key, String value) {
        Setting setting = em.find(Setting.class, key);
        if (setting == null) {
            setting = new Setting();
            setting.setKey(key);
            em.persist(setting);
        }
        setting.setValue(value);
    }

    /** null when unset. */
    public Long getLong(String key) {
        final String value = getString(key);
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }

    public void setLong(String key, Long value) {
        setString(key, value == null ? null : value.toString());
    }
}
