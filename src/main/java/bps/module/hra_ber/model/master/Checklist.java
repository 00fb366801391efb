/*
 * Persists a checklist identified by its code and type, together with the company, job-profile and
 * seniority combinations it applies to and its document and inventory checks. The three child sets
 * are fully owned: every operation cascades to them, and a child removed from its set is deleted.
 * The three JSON strings are transient. They hold text that callers set and read, and nothing here
 * keeps them in step with the persisted sets.
 */
package bps.module.hra_ber.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.core.model.Titled;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

@Entity
@Loggable(name = "Checklist")
public class Checklist extends DBPermanentEntity implements Titled{
	/**
	 * Also serves as the title exposed through Titled.
	 */
	@Column(name = "code")
	@LoggableField(name = "hra_ber.checklist.code")
	private String code;
	
	@Enumerated(EnumType.STRING)
	@Column(name = "checklistType")
	private ChecklistType checklistType;
	
	/**
	 * mappedBy makes ChecklistAllocation.checklist the owning side, so an allocation added here
	 * also needs setChecklist(this), or its checklistId column is not written.
	 */
	@OneToMany(mappedBy = "checklist", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<ChecklistAllocation> checklistAllocations = new HashSet<>();
	
	/**
	 * Same ownership rule as checklistAllocations, with DocumentCheck's checklist field owning the
	 * link.
	 */
	@OneToMany(mappedBy = "checklist", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<DocumentCheck> documentChecks = new HashSet<>();
	
	@OneToMany(mappedBy = "checklist", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<InventoryCheck> inventoryChecks = new HashSet<>();
	
	/**
	 * Transient fields are never written to the database and are null on every freshly loaded
	 * checklist.
	 */
	@Transient
	private String checklistAllocationsJSON;
	
	@Transient
	private String documentChecksJSON;
	
	@Transient
	private String inventoryChecksJSON;
	
	@Override
	public String getTitle() {
		return code;
	}
	
	//Getters
	public String getCode() {
		return code;
	}
	
	public ChecklistType getChecklistType() {
		return checklistType;
	}
	
	public Set<ChecklistAllocation> getChecklistAllocations() {
		return checklistAllocations;
	}
	
	public Set<DocumentCheck> getDocumentChecks() {
		return documentChecks;
	}
	
	public Set<InventoryCheck> getInventoryChecks() {
		return inventoryChecks;
	}
	
	public String getChecklistAllocationsJSON() {
		return checklistAllocationsJSON;
	}
	
	public String getDocumentChecksJSON() {
		return documentChecksJSON;
	}
	
	public String getInventoryChecksJSON() {
		return inventoryChecksJSON;
	}
	
	//Setters
	public void setCode(String code) {
		this.code = code;
	}

	public void setChecklistType(ChecklistType checklistType) {
		this.checklistType = checklistType;
	}

	public void setChecklistAllocations(Set<ChecklistAllocation> checklistAllocations) {
		this.checklistAllocations = checklistAllocations;
	}

	public void setDocumentChecks(Set<DocumentCheck> documentChecks) {
		this.documentChecks = documentChecks;
	}

	public void setInventoryChecks(Set<InventoryCheck> inventoryChecks) {
		this.inventoryChecks = inventoryChecks;
	}

	public void setChecklistAllocationsJSON(String checklistAllocationsJSON) {
		this.checklistAllocationsJSON = checklistAllocationsJSON;
	}

	public void setDocumentChecksJSON(String documentChecksJSON) {
		this.documentChecksJSON = documentChecksJSON;
	}

	public void setInventoryChecksJSON(String inventoryChecksJSON) {
		this.inventoryChecksJSON = inventoryChecksJSON;
	}
}
