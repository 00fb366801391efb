/* Stand-in for the admin module of the host platform: a right that a module owns and users hold. */
package bps.module.admin.model;

import javax.persistence.Entity;

import bps.core.model.DBEntity;

@Entity
public class Right extends DBEntity {

    private String name;
    private String ownerModuleId;

    public Right() {
    }

    public Right(String name, String ownerModuleId) {
        this.name = name;
        this.ownerModuleId = ownerModuleId;
    }

    public String getName() {
        return name;
    }

    public String getOwnerModuleId() {
        return ownerModuleId;
    }
}
