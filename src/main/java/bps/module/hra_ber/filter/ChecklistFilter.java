/*
 * Plain mutable holder for a code string and for references to a ChecklistType, Company,
 * JobProfile and Seniority. No method checks or combines the values, so each field stays null
 * until set and any combination can be built, including one with nothing set.
 */
package bps.module.hra_ber.filter;

import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Seniority;

public class ChecklistFilter {

    /**
     * code is the only free-text value here. The other four fields use the master-data types that
     * Folder also holds.
     */
    private String code;
    private ChecklistType checklistType;
    private Company company;
    private JobProfile jobProfile;
    private Seniority seniority;

    public String getCode() {
        return code;
    }

    public ChecklistType getChecklistType() {
        return checklistType;
    }

    public Company getCompany() {
        return company;
    }

    public JobProfile getJobProfile() {
        return jobProfile;
    }

    public Seniority getSeniority() {
        return seniority;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setChecklistType(ChecklistType checklistType) {
        this.checklistType = checklistType;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setJobProfile(JobProfile jobProfile) {
        this.jobProfile = jobProfile;
    }

    public void setSeniority(Seniority seniority) {
        this.seniority = seniority;
    }
}
