/*
 * JPA entity linking one WorkflowAction to a master Document, together with the generated file,
 * its generation date, a language string and a checked flag. workflowAction is many-to-one, so one
 * action can own several of these rows, while document and generatedDocument are one-to-one
 * references. All members are plain accessors with no validation.
 */
package bps.module.hra_ber.model;

import bps.core.model.DBEntity;
import bps.module.admin.model.BPSFile;
import bps.module.hra_ber.model.master.Document;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

@Entity
public class ActionDocument extends DBEntity {

    @OneToOne
    private Document document;

    /**
     * Kept as a plain string, unlike Folder, which references a Language entity for the same idea.
     */
    private String language;

    @OneToOne
    private BPSFile generatedDocument;

    private Date generationDate;

    @ManyToOne
    private WorkflowAction workflowAction;

    /**
     * Defaults to false on new instances, but the Boolean setter also accepts null, so readers
     * must not assume a value.
     */
    @Column
    private Boolean checked = false;

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGeneratedDocument(BPSFile generatedDocument) {
        this.generatedDocument = generatedDocument;
    }

    public void setGenerationDate(Date generationDate) {
        this.generationDate = generationDate;
    }

    public void setWorkflowAction(WorkflowAction workflowAction) {
        this.workflowAction = workflowAction;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Document getDocument() {
        return document;
    }

    public String getLanguage() {
        return language;
    }

    public BPSFile getGeneratedDocument() {
        return generatedDocument;
    }

    public Date getGenerationDate() {
        return generationDate;
    }

    public WorkflowAction getWorkflowAction() {
        return workflowAction;
    }

    public Boolean getChecked() {
        return checked;
    }
}
