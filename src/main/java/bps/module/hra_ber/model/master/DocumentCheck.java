/*
 * Persistent record that ties one Document to a Checklist and a Folder for a given language code,
 * plus a checked flag held only in memory. The stored fields are set through the four-argument
 * constructor or the setters. The flag is changed only through setChecked.
 */
package bps.module.hra_ber.model.master;

import bps.core.model.DBPermanentEntity;
import bps.module.hra_ber.model.Folder;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * Represents checking of document for given checklist
 * @see Document
 * @see Checklist
 */
@Entity
public class DocumentCheck extends DBPermanentEntity {

    /**
     * Mapped one-to-one through the documentId column.
     */
    @OneToOne
    @JoinColumn(name = "documentId")
    private Document document;

    @Column(name = "lang")
    private String lang;

    @ManyToOne
    @JoinColumn(name = "checklistId")
    private Checklist checklist;

    @ManyToOne
    private Folder folder;

    /**
     * Transient, so it is never stored. Every instance, whether loaded from the database or built
     * by either constructor, starts with false until setChecked is called.
     */
    @Transient
    private boolean checked;

    /**
     * No-argument constructor that JPA uses to create the entity when loading it; all references
     * start out null.
     */
    public DocumentCheck() { }

    public DocumentCheck(Document document, String lang, Checklist checklist, Folder folder) {
        this.document = document;
        this.lang = lang;
        this.checklist = checklist;
        this.folder = folder;
    }

    public Document getDocument() {
        return document;
    }

    public String getLang() {
        return lang;
    }

    public Checklist getChecklist() {
        return checklist;
    }

    public Folder getFolder() {
        return folder;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setChecklist(Checklist checklist) {
        this.checklist = checklist;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
