/*
 * JPA entity storing a person's names, title, gender, birthday and address, along with references
 * to job profile, company, seniority and language, a Status, a ChecklistType process, and dates
 * and figures for entry and departure. It owns two cascaded child lists, document checks and
 * inventory checks, and is the inverse side of its workflow actions. Most fields carry a
 * LoggableField key. The class adds no behaviour beyond getters, setters and two nested enums, and
 * no setter updates any other field, so setting status to CLOSED, for example, leaves closingDate
 * unchanged.
 */
package bps.module.hra_ber.model;

import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.module.admin.model.User;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Language;
import bps.module.hra_ber.model.master.Seniority;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
public class Folder extends DBPermanentEntity {

    /**
     * LoggableField names are keys, mostly with an hra_ber. prefix; title uses the bare key title.
     * createdBy, creationDate, closingDate, the three lists, additionalGreeter fields, assignedTo,
     * openActions, employee and every departure field except departureDate carry no annotation.
     */
    @LoggableField(name = "hra_ber.first_name")
    private String firstName;

    @LoggableField(name = "hra_ber.last_name")
    private String lastName;

    @LoggableField(name = "title")
    private String title;

    /**
     * Master-data references are mapped one-to-one with the join column in this table and no
     * cascade. The referenced rows must therefore already be persisted when the folder is flushed.
     */
    @OneToOne
    @LoggableField(name = "hra_ber.jobprofile")
    private JobProfile jobProfile;

    @OneToOne
    @LoggableField(name = "hra_ber.company")
    private Company company;

    @OneToOne
    @LoggableField(name = "hra_ber.seniority")
    private Seniority seniority;

    @OneToOne
    @LoggableField(name = "hra_ber.language")
    private Language language;

    @Column(name = "street")
    @LoggableField(name = "hra_ber.street")
    private String street;

    @Column(name = "number")
    @LoggableField(name = "hra_ber.no")
    private String number;

    @Column(name = "zip")
    @LoggableField(name = "hra_ber.zip")
    private String zip;

    @Column(name = "place")
    @LoggableField(name = "hra_ber.place")
    private String place;

    /**
     * Stored by constant name, so reordering Status values is harmless, but renaming one breaks
     * rows already saved. New folders start as NEW.
     */
    @Enumerated(EnumType.STRING)
    @LoggableField(name = "hra_ber.status")
    private Status status = Status.NEW;

    /**
     * Also stored by constant name via EnumType.STRING, reusing the ChecklistType that
     * ChecklistFilter and InventoryFilter carry.
     */
    @Enumerated(EnumType.STRING)
    @LoggableField(name = "hra_ber.process")
    private ChecklistType process;

    /**
     * Stored by name and null until set; the enum allows only MALE and FEMALE.
     */
    @Enumerated(EnumType.STRING)
    @LoggableField(name = "hra_ber.gender")
    private Gender gender;

    @OneToOne
    private User createdBy;

    /**
     * creationDate and closingDate change only through their setters; nothing in this class fills
     * them automatically.
     */
    private Date creationDate;

    private Date closingDate;

    /**
     * entryDate, birthday and the departure dates use java.util.Date, while the welcome and
     * probation appointments are split into LocalDate and LocalTime fields. Code that moves values
     * between them must handle both date models.
     */
    @LoggableField(name = "hra_ber.entry_date")
    private Date entryDate;

    @LoggableField(name = "hra_ber.birthday")
    private Date birthday;

    @LoggableField(name = "hra_ber.personal_number")
    private String personalNumber;

    /**
     * The column is named func, not function, so renaming the field leaves the database column
     * unchanged, and native queries must use func.
     */
    @Column(name = "func")
    @LoggableField(name = "hra_ber.function")
    private String function;

    @LoggableField(name = "hra_ber.name_line_manager")
    private String nameLineManager;

    /**
     * Entry-month figures are typed numbers (Double, Integer, Double) and may be null. The
     * departure figures further down are Strings, so they hold whatever text is entered and are
     * never parsed or summed here.
     */
    @LoggableField(name = "hra_ber.monthly_salary_entry_month")
    private Double monthlySalaryEntryMonth;

    @LoggableField(name = "hra_ber.vacation_current_year")
    private Integer vacationCurrentYear;

    @LoggableField(name = "hra_ber.target_worktime_current_month")
    private Double targetWorktimeCurrentMonth;

    /**
     * Inverse side of the folder field in WorkflowAction (mappedBy), so adding an action to this
     * list alone does not link it; the action's own folder must be set. The list has no
     * initializer and no cascade, so it is null on a new Folder until set or loaded.
     */
    @OneToMany(mappedBy = "folder")
    private List<WorkflowAction> actions;

    /**
     * Cascade ALL with orphanRemoval: persisting or deleting the folder does the same to its
     * checks, and a check removed from this list is deleted. Each DocumentCheck's folder field
     * owns the link, so it must point to this folder before the check is added. Starts as an empty
     * list.
     */
    @OneToMany(mappedBy = "folder", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentCheck> documentChecks = new ArrayList<>();

    /**
     * Same cascade, orphan-removal and ownership rules as documentChecks, applied to
     * InventoryCheck rows.
     */
    @OneToMany(mappedBy = "folder", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<InventoryCheck> inventoryChecks = new ArrayList<>();

    @LoggableField(name = "hra_ber.welcome_date")
    private LocalDate welcomeDate;

    @LoggableField(name = "hra_ber.welcome_time")
    private LocalTime welcomeTime;

    /**
     * Defaults to false. additionalGreeter below is a separate field, and nothing here clears it
     * when this flag is false.
     */
    @Column
    private Boolean additionalGreeterChecked = false;

    private String additionalGreeter;

    @LoggableField(name = "hra_ber.probation_date")
    private LocalDate probationDate;

    @LoggableField(name = "hra_ber.probation_time")
    private LocalTime probationTime;

    /**
     * Free text rather than a count of days or months, so it cannot be added to probationDate
     * without parsing.
     */
    @LoggableField(name = "hra_ber.duration_probation")
    private String durationProbation;

    /**
     * assignedTo and openActions are plain Strings here, whereas FolderFilter holds a User and a
     * WorkflowAction.Type under similar names. Nothing in this class keeps them in step with the
     * actions list.
     */
    private String assignedTo;

    private String openActions;

    /**
     * A User reference separate from createdBy; both are one-to-one and have no cascade.
     */
    @OneToOne
    private User employee;

    @LoggableField(name = "hra_ber.departure_date")
    private Date departureDate;

    private Date lastWorkingDate;

    private String departureAdviser;

    private String vocationBalance;

    private String flextime;

    private String monthlySalaryDepartureMonth;

    private String holidayPayout;

    private String overtimePayout;

    private String holidayCompensation;

    private String closeDayCompensation;

    private String thirteenthMonthlyWage;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public JobProfile getJobProfile() {
        return jobProfile;
    }

    public Company getCompany() {
        return company;
    }

    public Seniority getSeniority() {
        return seniority;
    }

    public Language getLanguage() {
        return language;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    public String getZip() {
        return zip;
    }

    public String getPlace() {
        return place;
    }

    public Status getStatus() {
        return status;
    }

    public ChecklistType getProcess() {
        return process;
    }

    public Gender getGender() {
        return gender;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getClosingDate() {
        return closingDate;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public String getFunction() {
        return function;
    }

    public String getNameLineManager() {
        return nameLineManager;
    }

    public Double getMonthlySalaryEntryMonth() {
        return monthlySalaryEntryMonth;
    }

    public Integer getVacationCurrentYear() {
        return vacationCurrentYear;
    }

    public Double getTargetWorktimeCurrentMonth() {
        return targetWorktimeCurrentMonth;
    }

    public List<WorkflowAction> getActions() {
        return actions;
    }

    public List<DocumentCheck> getDocumentChecks() {
        return documentChecks;
    }

    public List<InventoryCheck> getInventoryChecks() {
        return inventoryChecks;
    }

    public LocalDate getWelcomeDate() {
        return welcomeDate;
    }

    public LocalTime getWelcomeTime() {
        return welcomeTime;
    }

    public Boolean getAdditionalGreeterChecked() {
        return additionalGreeterChecked;
    }

    public String getAdditionalGreeter() {
        return additionalGreeter;
    }

    public LocalDate getProbationDate() {
        return probationDate;
    }

    public LocalTime getProbationTime() {
        return probationTime;
    }

    public String getDurationProbation() {
        return durationProbation;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public String getOpenActions() {
        return openActions;
    }

    public User getEmployee() {
        return employee;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public Date getLastWorkingDate() {
        return lastWorkingDate;
    }

    public String getDepartureAdviser() {
        return departureAdviser;
    }

    public String getVocationBalance() {
        return vocationBalance;
    }

    public String getFlextime() {
        return flextime;
    }

    public String getMonthlySalaryDepartureMonth() {
        return monthlySalaryDepartureMonth;
    }

    public String getHolidayPayout() {
        return holidayPayout;
    }

    public String getOvertimePayout() {
        return overtimePayout;
    }

    public String getHolidayCompensation() {
        return holidayCompensation;
    }

    public String getCloseDayCompensation() {
        return closeDayCompensation;
    }

    public String getThirteenthMonthlyWage() {
        return thirteenthMonthlyWage;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setJobProfile(JobProfile jobProfile) {
        this.jobProfile = jobProfile;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setSeniority(Seniority seniority) {
        this.seniority = seniority;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Accepts any Status in any order, including moving a CLOSED folder back to NEW or PROGRESS,
     * and leaves closingDate as it was.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public void setProcess(ChecklistType process) {
        this.process = process;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setClosingDate(Date closingDate) {
        this.closingDate = closingDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setNameLineManager(String nameLineManager) {
        this.nameLineManager = nameLineManager;
    }

    public void setMonthlySalaryEntryMonth(Double monthlySalaryEntryMonth) {
        this.monthlySalaryEntryMonth = monthlySalaryEntryMonth;
    }

    public void setVacationCurrentYear(Integer vacationCurrentYear) {
        this.vacationCurrentYear = vacationCurrentYear;
    }

    public void setTargetWorktimeCurrentMonth(Double targetWorktimeCurrentMonth) {
        this.targetWorktimeCurrentMonth = targetWorktimeCurrentMonth;
    }

    public void setActions(List<WorkflowAction> actions) {
        this.actions = actions;
    }

    /**
     * Stores the given list as is, including null. getDocumentChecks then returns that same
     * object, so passing null makes later additions fail.
     */
    public void setDocumentChecks(List<DocumentCheck> documentChecks) {
        this.documentChecks = documentChecks;
    }

    /**
     * Same behaviour as setDocumentChecks, for the InventoryCheck list.
     */
    public void setInventoryChecks(List<InventoryCheck> inventoryChecks) {
        this.inventoryChecks = inventoryChecks;
    }

    public void setWelcomeDate(LocalDate welcomeDate) {
        this.welcomeDate = welcomeDate;
    }

    public void setWelcomeTime(LocalTime welcomeTime) {
        this.welcomeTime = welcomeTime;
    }

    public void setAdditionalGreeterChecked(Boolean additionalGreeterChecked) {
        this.additionalGreeterChecked = additionalGreeterChecked;
    }

    public void setAdditionalGreeter(String additionalGreeter) {
        this.additionalGreeter = additionalGreeter;
    }

    public void setProbationDate(LocalDate probationDate) {
        this.probationDate = probationDate;
    }

    public void setProbationTime(LocalTime probationTime) {
        this.probationTime = probationTime;
    }

    public void setDurationProbation(String durationProbation) {
        this.durationProbation = durationProbation;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public void setOpenActions(String openActions) {
        this.openActions = openActions;
    }

    public void setEmployee(User employee) {
        this.employee = employee;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }

    public void setLastWorkingDate(Date lastWorkingDate) {
        this.lastWorkingDate = lastWorkingDate;
    }

    public void setDepartureAdviser(String departureAdviser) {
        this.departureAdviser = departureAdviser;
    }

    public void setVocationBalance(String vocationBalance) {
        this.vocationBalance = vocationBalance;
    }

    public void setFlextime(String flextime) {
        this.flextime = flextime;
    }

    public void setMonthlySalaryDepartureMonth(String monthlySalaryDepartureMonth) {
        this.monthlySalaryDepartureMonth = monthlySalaryDepartureMonth;
    }

    public void setHolidayPayout(String holidayPayout) {
        this.holidayPayout = holidayPayout;
    }

    public void setOvertimePayout(String overtimePayout) {
        this.overtimePayout = overtimePayout;
    }

    public void setHolidayCompensation(String holidayCompensation) {
        this.holidayCompensation = holidayCompensation;
    }

    public void setCloseDayCompensation(String closeDayCompensation) {
        this.closeDayCompensation = closeDayCompensation;
    }

    public void setThirteenthMonthlyWage(String thirteenthMonthlyWage) {
        this.thirteenthMonthlyWage = thirteenthMonthlyWage;
    }

    /**
     * Status values persisted by name through the status field; NEW is the default for every new
     * Folder.
     */
    public enum Status {
        NEW, PROGRESS, CLOSED
    }

    /**
     * Persisted by name through the gender field.
     */
    public enum Gender {
        MALE, FEMALE
    }

}
