/* Stand-in for the EPD (personnel file) module of the host platform: a field of an info group. */
package bps.module.epd.model;

import javax.persistence.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import bps.core.model.DBPermanentEntity;

@Entity
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class InfogroupField extends DBPermanentEntity {

    /** Kind of value the field holds; 5 is a document (file) field. */
    public static final int TYPE_DOCUMENT = 5;

    private String code;
    private String title;
    private Integer type;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
