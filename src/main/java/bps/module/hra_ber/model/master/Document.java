/*
 * Persists a document template. It holds per-language titles, a category, a note, the checklist
 * and folder types it belongs to, signature and transfer flags, an optional infogroup field, a
 * DocumentType defaulting to STATIC, and one file per country code. Set-valued and map-valued
 * fields live in their own collection tables joined on the document id. Titles resolve as in
 * Category and Company: the locale's language is upper-cased and looked up in titles.
 */
package bps.module.hra_ber.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.core.model.Titled;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;
import bps.module.epd.model.InfogroupField;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;

import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Loggable(name = "Document")
public class Document extends DBPermanentEntity implements Titled{
	/**
	 * Keys are upper-case language codes; the change log records this field under hra_ber.text.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyColumn(name = "lang")
	@Column(name = "title")
	@CollectionTable(name = "hra_ber_DocumentTitles", joinColumns = @JoinColumn(name = "documentId"))
	@LoggableField(name = "hra_ber.text")
	private Map<String, String> titles = new HashMap<String, String>();
	
	@ManyToOne
	@JoinColumn(name = "categoryId")
	@LoggableField(name = "hra_ber.category")
	private Category category;
	
	@Column(name = "note")
	private String note;
	
	/**
	 * One row per type in hra_ber_DocumentChecklistTypes, stored by enum name; the Set keeps
	 * duplicates out.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Enumerated(EnumType.STRING)
	@CollectionTable(name = "hra_ber_DocumentChecklistTypes", joinColumns = @JoinColumn(name = "documentId"))
	@Column(name = "checklistType")
	private Set<ChecklistType> checklistTypes = new HashSet<>();
	
	/**
	 * Same scheme in hra_ber_DocumentFolderTypes, whose join column is named docId rather than
	 * documentId.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Enumerated(EnumType.STRING)
	@CollectionTable(name = "hra_ber_DocumentFolderTypes", joinColumns = @JoinColumn(name = "docId"))
	@Column(name = "folderType")
	private Set<FolderType> folderTypes = new HashSet<>();
	
	/**
	 * Defaults to false for a new object, though the setter can still store null.
	 */
	@Column(name = "signature")
	private Boolean signature = false;
	
	@Column(name = "transferred")
	private Boolean transferred = false;
	
	@ManyToOne
	@JoinColumn(name = "infogroupFieldId")
	private InfogroupField infogroupField;
	
	/**
	 * New documents start as STATIC; stored by constant name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "type")
	@LoggableField(name = "hra_ber.document.type")
	private DocumentType type = DocumentType.STATIC;
	
	/**
	 * Keyed by the iso2Code column and loaded lazily; every persistence operation cascades to the
	 * BPSFile entities.
	 */
	@ManyToMany(cascade = CascadeType.ALL)
	@ElementCollection(fetch = FetchType.LAZY)
	@MapKeyColumn(name = "iso2Code")
	@Column(name = "file")
	@CollectionTable(name = "hra_ber_DocumentFiles", joinColumns = @JoinColumn(name = "documentId"))
	private Map<String, BPSFile> files = new HashMap<String, BPSFile>();
	
	@Override
	public String getTitle() {
		return getTitle(null);
	}
	
	/**
	 * A null locale means LocaleContextHolder's locale, e.g. Locale.ITALIAN looks up "IT"; a title
	 * StringUtils.isEmpty rejects comes back as "", and a null titles map gives null.
	 */
	public String getTitle(Locale locale) {
		if (titles != null) {
			Locale loc = locale;
			if (locale == null) loc = LocaleContextHolder.getLocale();
			String title = titles.get(loc.getLanguage().toUpperCase());
			return StringUtils.isEmpty(title) ? "" : title;
		}
		return null;
	}
	
	
	//Getters
	public Map<String, String> getTitles() {
		return titles;
	}
	
	public Category getCategory() {
		return category;
	}
	
	public String getNote() {
		return note;
	}

	public Set<ChecklistType> getChecklistTypes() {
		return checklistTypes;
	}

	public Set<FolderType> getFolderTypes() {
		return folderTypes;
	}

	public Boolean getSignature() {
		return signature;
	}

	public Boolean getTransferred() {
		return transferred;
	}
	
	public InfogroupField getInfogroupField() {
		return infogroupField;
	}
	
	public DocumentType getType() {
		return type;
	}
	
	public Map<String, BPSFile> getFiles() {
		return files;
	}
	
	//Setters
	public void setTitles(Map<String, String> titles) {
		this.titles = titles;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}
	
	public void setNote(String note) {
		this.note = note;
	}

	public void setChecklistTypes(Set<ChecklistType> checklistTypes) {
		this.checklistTypes = checklistTypes;
	}

	public void setFolderTypes(Set<FolderType> folderTypes) {
		this.folderTypes = folderTypes;
	}

	public void setSignature(Boolean signature) {
		this.signature = signature;
	}

	public void setTransferred(Boolean transferred) {
		this.transferred = transferred;
	}
	
	public void setInfogroupField(InfogroupField infogroupField) {
		this.infogroupField = infogroupField;
	}
	
	public void setType(DocumentType type) {
		this.type = type;
	}
	
	public void setFiles(Map<String, BPSFile> files) {
		this.files = files;
	}
	
}
