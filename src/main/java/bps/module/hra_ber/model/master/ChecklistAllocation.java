/*
 * Persists one applicability rule of a Checklist: a combination of company, job profile and
 * seniority, linked to its checklist through the checklistId column.
 */
package bps.module.hra_ber.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
@Loggable(name = "ChecklistAllocation")
public class ChecklistAllocation extends DBPermanentEntity{
	/**
	 * Plain foreign keys; JoinColumn leaves these columns nullable by default, and the
	 * three-argument constructor accepts nulls.
	 */
	@ManyToOne
	@JoinColumn(name = "companyId")
	@LoggableField(name = "hra_ber.company")
	private Company company;
	
	@ManyToOne
	@JoinColumn(name = "jobProfileId")
	@LoggableField(name = "hra_ber.jobProfile")
	private JobProfile jobProfile;
	
	@ManyToOne
	@JoinColumn(name = "seniorityId")
	@LoggableField(name = "hra_ber.seniority")
	private Seniority seniority;
	
	/**
	 * Owning side of Checklist.checklistAllocations: only this field decides the stored link, and
	 * it is not logged.
	 */
	@ManyToOne
	@JoinColumn(name = "checklistId")
	private Checklist checklist;
	
	public ChecklistAllocation() {
	}
	
	/**
	 * Leaves checklist null, so callers adding the result to a Checklist must also call
	 * setChecklist for the checklistId to be stored.
	 */
	public ChecklistAllocation(Company company, JobProfile jobProfile, Seniority seniority) {
		this.company = company;
		this.jobProfile = jobProfile;
		this.seniority = seniority;
	}

	//Getters
	public Company getCompany() {
		return company;
	}
	
	public JobProfile getJobProfile() {
		return jobProfile;
	}
	
	public Seniority getSeniority() {
		return seniority;
	}
	
	public Checklist getChecklist() {
		return checklist;
	}
	
	//Setters
	public void setCompany(Company company) {
		this.company = company;
	}

	public void setJobProfile(JobProfile jobProfile) {
		this.jobProfile = jobProfile;
	}

	public void setSeniority(Seniority seniority) {
		this.seniority = seniority;
	}

	public void setChecklist(Checklist checklist) {
		this.checklist = checklist;
	}
	
	
}
