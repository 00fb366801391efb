/* Stand-in for the admin module of the host platform: one global key/value setting. */
package bps.module.admin.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

@Entity
public class Setting {

    @Id
    @Column(name = "settingKey")
    private String key;

    @Lob
    @Column(name = "settingValue")
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
