/* Stand-in for the admin module of the host platform: a notification text the settings can choose. */
package bps.module.admin.model;

import javax.persistence.Entity;

import bps.core.model.DBEntity;

@Entity
public class NotificationTemplate extends DBEntity {

    private String code;
    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
