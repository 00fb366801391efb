/* Stand-in for the EPD (personnel file) module of the host platform: one value of an employee's field. */
package bps.module.epd.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import bps.core.model.DBEntity;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;

@Entity
public class EmployeeAttribute extends DBEntity {

    @ManyToOne
    private User employee;

    @ManyToOne
    private InfogroupField field;

    private String stringValue;
    private String selectValue;

    @Temporal(TemporalType.DATE)
    private Date dateValue;

    @ManyToOne
    private BPSFile file;

    private boolean active = true;
    private String comment;

    public User getEmployee() {
        return employee;
    }

    public void setEmployee(User employee) {
        this.employee = employee;
    }

    public InfogroupField getField() {
        return field;
    }

    public void setField(InfogroupField field) {
        this.field = field;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    public BPSFile getFile() {
        return file;
    }

    public void setFile(BPSFile file) {
        this.file = file;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
