/*
 * Persists a category with language-keyed titles, an allocation saying whether it groups documents
 * or inventory, and inverse views of the Document and Inventory rows that reference it. getTitle()
 * defers to getTitle(Locale) with the current locale.
 */
package bps.module.hra_ber.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.core.model.Titled;
import bps.core.util.StringUtils;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;

import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Loggable(name = "Category")
@JsonInclude
public class Category extends DBPermanentEntity implements Titled {

	/**
	 * Keys are upper-case language codes such as "DE", because getTitle upper-cases
	 * Locale.getLanguage() before the lookup; loaded eagerly with the category.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyColumn(name = "lang")
	@Column(name = "title")
	@CollectionTable(name = "hra_ber_CategoryTitles", joinColumns = @JoinColumn(name = "categoryId"))
	@LoggableField(name = "title")
	private Map<String, String> titles = new HashMap<String, String>();

	/**
	 * Stored by CategoryAllocations constant name, so renaming a constant breaks stored rows.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "allocation")
	@LoggableField(name = "allocation")
	private CategoryAllocations allocation;
	
	/**
	 * Inverse side of Document.category; changing this list alone does not move a document to
	 * another category.
	 */
	@OneToMany(mappedBy = "category")
	private List<Document> documents = new ArrayList<Document>();
	
	@OneToMany(mappedBy = "category")
	private List<Inventory> inventories = new ArrayList<Inventory>();

	@Override
	public String getTitle() {
		return getTitle(null);
	}

	/**
	 * A null locale falls back to LocaleContextHolder's locale. For Locale.GERMAN the lookup key
	 * is "DE"; a title that StringUtils.isEmpty rejects, such as "", comes back as "", and a null
	 * titles map gives null.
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

	public CategoryAllocations getAllocation() {
		return allocation;
	}
	
	public List<Document> getDocuments() {
		return documents;
	}
	
	public List<Inventory> getInventories() {
		return inventories;
	}
	
	//Setters
	public void setTitles(Map<String, String> titles) {
		this.titles = titles;
	}

	public void setAllocation(CategoryAllocations allocation) {
		this.allocation = allocation;
	}
	
	public void setDocuments(List<Document> documents) {
		this.documents = documents;
	}

	public void setInventories(List<Inventory> inventories) {
		this.inventories = inventories;
	}
	
}
