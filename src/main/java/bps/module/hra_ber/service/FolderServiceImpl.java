/*
 * Manages HR folders that track an employee's onboarding or offboarding. Listing builds a filtered
 * repository query, and callers without HRA_ADMIN see only folders where they hold an active
 * action. Each section update locks the stored folder, checks that its process fits the section,
 * copies that section's fields onto the locked entity and then records a matching workflow action
 * through WorkflowService. Saving and checklist assignment copy document and inventory checks from
 * the checklist matched by company, job profile, seniority and process; saveCheckList later
 * narrows them to the ticked entries. Further read methods resolve permissions by folder status,
 * prefill a folder from employee attributes using codes from settings, and locate documents or
 * workflow actions.
 */
package bps.module.hra_ber.service;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.ConditionValue;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.epd.model.EmployeeAttribute;
import bps.module.hra_ber.filter.FolderFilter;
import bps.module.hra_ber.model.ActionDocument;
import bps.module.hra_ber.model.EPDCodes;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.Folder.Gender;
import bps.module.hra_ber.model.Folder.Status;
import bps.module.hra_ber.model.Settings;
import bps.module.hra_ber.model.WorkflowAction;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistAllocation;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.service.master.ChecklistService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FolderServiceImpl implements FolderService {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Regex character class of characters not allowed in file names; each match is replaced by an
	 * underscore, so a title "Offer A/B: v2" becomes "Offer A_B_ v2".
	 */
	private static final String EXCEPT_FILENAME_SYMBOLS = "[\\\\/:*?\"<>|]";

	@Autowired
	private CommonRepository commonRepository;
	@Autowired
	private WorkflowService workflowService;
	@Autowired
	private ChecklistService checklistService;
	@Autowired
	private SettingsService settingsService;

	/**
	 * Returns nothing; the repository fills the given table with the matching folders and the
	 * requested fields.
	 */
	@Override
	public void list(FolderFilter filter, Table<Folder> table, User user, String... fields) {
		Folder f = filter.getFolder();
		String assigned = null;
		if (filter.getAssignedTo() != null) {
			// Wrapped in % so the like condition matches the name anywhere in the stored
			// assignedTo text, e.g. "Doe John" becomes "%Doe John%".
			assigned = "%" + filter.getAssignedTo().getNameLF() + "%";
		}
		String openAction = null;
		if (filter.getOpenAction() != null) {
			// Same substring match on the enum constant's name inside the openActions text.
			openAction = "%" + filter.getOpenAction().name() + "%";
		}
		
		// Company and job profile titles are joined on the current locale's language in upper case
		// (a German locale gives "DE"), so one title per folder is joined. Callers without
		// HRA_ADMIN are limited to folders with an ACTIVE action assigned to them. Deleted folders
		// are always excluded, and each condition marked ifNotEmpty is dropped when its value is
		// empty, so an empty filter returns every folder visible to the user.
		commonRepository.list(Folder.class, table, new Filter()
    		.join(Join.joinLeft("company", "c"))
			.join(Join.joinLeft("c.titles", "ct")
    			.on(Condition.equal("index(ct)", LocaleContextHolder.getLocale().getLanguage().toUpperCase())))
    		.join(Join.joinLeft("jobProfile", "jp"))
			.join(Join.joinLeft("jp.titles", "jpt")
    			.on(Condition.equal("index(jpt)", LocaleContextHolder.getLocale().getLanguage().toUpperCase())))
			.where(
    			Condition.inSubquery("id", "select f.id from " + Folder.class.getName() + " f left join f.actions a where a.assignedTo=:assignedTo and a.status=:status ",
					Condition.placeholder("assignedTo", user),
					Condition.placeholder("status", WorkflowAction.Status.ACTIVE)
				)
				.ifValid(() -> !user.hasRight("HRA_ADMIN")),
    			Condition.equal("deleted", false),
    			Condition.anywhere("firstName", f.getFirstName()).ifNotEmpty(),
    			Condition.anywhere("lastName", f.getLastName()).ifNotEmpty(),
    			Condition.equal("company", f.getCompany()).ifNotEmpty(),
    			Condition.equal("jobProfile", f.getJobProfile()).ifNotEmpty(),
    			Condition.equal("process", f.getProcess()).ifNotEmpty(),
    			Condition.equal("status", f.getStatus()).ifNotEmpty(),
    			Condition.in("status", filter.getStatuses()).ifNotEmpty(),
    			Condition.like("assignedTo", assigned).ifNotEmpty(),
    			Condition.like("openActions", openAction).ifNotEmpty()
			), fields);
		
	}
	
    @Override
    @Transactional(rollbackFor=Exception.class)
    public void updateEntryInformation(Folder folder, User user) throws BPException {
    	// Locking before any change makes concurrent updates of the same folder run one after the
    	// other.
    	Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());
    	// Entry data exists only for onboarding folders; any other process is rejected before a
    	// field is touched.
    	if(!ChecklistType.ONBOARDING.equals(dbFolder.getProcess())) {
    		throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied", new BPException.WEP[0]); 
    	}
    	dbFolder.setPersonalNumber(folder.getPersonalNumber());
        dbFolder.setEntryDate(folder.getEntryDate());
        dbFolder.setFunction(folder.getFunction());
        dbFolder.setMonthlySalaryEntryMonth(folder.getMonthlySalaryEntryMonth());
        dbFolder.setVacationCurrentYear(folder.getVacationCurrentYear());
        dbFolder.setTargetWorktimeCurrentMonth(folder.getTargetWorktimeCurrentMonth());
        dbFolder.setNameLineManager(folder.getNameLineManager());
        
        // Runs inside the same transaction, and rollbackFor=Exception means a failure here also
        // undoes the field changes above.
        workflowService.insertUpdateEntryInformationAction(folder.getId(), user);
    }
    
    @Override
	@Transactional(rollbackFor=Exception.class)
	public void updateWelcomeInformation(Folder folder, User user) throws BPException {
		// Same lock, process check, copy, then action sequence as the entry update, limited to the
		// welcome fields.
		Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());
		if(!ChecklistType.ONBOARDING.equals(dbFolder.getProcess())) {
			throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied", new BPException.WEP[0]);
		}
		dbFolder.setWelcomeDate(folder.getWelcomeDate());
		dbFolder.setWelcomeTime(folder.getWelcomeTime());
		dbFolder.setAdditionalGreeter(folder.getAdditionalGreeter());
		dbFolder.setAdditionalGreeterChecked(folder.getAdditionalGreeterChecked());

		workflowService.insertUpdateWelcomeInformationAction(folder.getId(), user);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateProbationInformation(Folder folder, User user) throws BPException {
		// Onboarding only; copies the probation fields before the probation action is recorded.
		Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());
		if(!ChecklistType.ONBOARDING.equals(dbFolder.getProcess())) {
			throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied", new BPException.WEP[0]);
		}
		dbFolder.setProbationDate(folder.getProbationDate());
		dbFolder.setProbationTime(folder.getProbationTime());
		dbFolder.setDurationProbation(folder.getDurationProbation());
		workflowService.insertUpdateProbationInformationAction(folder.getId(), user);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateDepartureInformation(Folder folder, User user) throws BPException {
		Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());
		// The departure section is the offboarding counterpart, so onboarding folders are refused
		// here.
		if(!ChecklistType.OFFBOARDING.equals(dbFolder.getProcess())) {
			throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied", new BPException.WEP[0]);
		}
		dbFolder.setDepartureDate(folder.getDepartureDate());
		dbFolder.setLastWorkingDate(folder.getLastWorkingDate());
		dbFolder.setDepartureAdviser(folder.getDepartureAdviser());
		dbFolder.setVocationBalance(folder.getVocationBalance());
		dbFolder.setFlextime(folder.getFlextime());
		workflowService.insertUpdateDepartureInformationAction(folder.getId(), user);
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public void updateSalaryInformation(Folder folder, User user) throws BPException {
		Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());

		// Salary data applies to departures, so only offboarding folders may be changed.
		if(!ChecklistType.OFFBOARDING.equals(dbFolder.getProcess())) {
			throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied", new BPException.WEP[0]); 
		}
		dbFolder.setMonthlySalaryDepartureMonth(folder.getMonthlySalaryDepartureMonth());
		dbFolder.setHolidayPayout(folder.getHolidayPayout());
		dbFolder.setOvertimePayout(folder.getOvertimePayout());
		dbFolder.setHolidayCompensation(folder.getHolidayCompensation());
		dbFolder.setCloseDayCompensation(folder.getCloseDayCompensation());
		dbFolder.setThirteenthMonthlyWage(folder.getThirteenthMonthlyWage());

		workflowService.insertUpdateSalaryInformationAction(folder.getId(), user);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updatePersonalInformation(Folder folder, User user) throws BPException {
		Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());
		// Personal data can be updated this way only for onboarding folders, although save copies
		// the same fields for any process.
		if(!ChecklistType.ONBOARDING.equals(dbFolder.getProcess())) {
			throw new BPException("ACCESS_DENIED", "hra_ber.errors.access_denied", new BPException.WEP[0]);
		}
		dbFolder.setTitle(folder.getTitle());
		dbFolder.setFirstName(folder.getFirstName());
		dbFolder.setLastName(folder.getLastName());
		dbFolder.setGender(folder.getGender());
		dbFolder.setBirthday(folder.getBirthday());
		dbFolder.setLanguage(folder.getLanguage());
		dbFolder.setStreet(folder.getStreet());
		dbFolder.setNumber(folder.getNumber());
		dbFolder.setZip(folder.getZip());
		dbFolder.setPlace(folder.getPlace());
		
		workflowService.insertUpdatePersonalInformationAction(folder.getId(), user);
	}
    
	@Override
	@Transactional(rollbackFor=Exception.class)
    public void assignDocumentsAndInventoryFromChecklist(Long folderId, User user) throws BPException {
		// The folder must still be NEW and the caller must hold manager or admin rights; the
		// status is checked first, so a wrong status is reported even to users without those
		// rights.
		Folder folder = commonRepository.acquireLock(Folder.class, folderId);
		if(folder.getStatus() != Status.NEW) {
			throwWrongFolderStatus(folderId);
		}
		if(!user.hasAtLeastRight("HRA_MANAGER", "HRA_ADMIN")) {
			throwAccessDenied();
		}
		// The checklist is chosen by the folder's company, job profile, seniority and process; no
		// match ends in CHECKLIST_NOT_FOUND and leaves the folder unchanged.
		Checklist checklist = checklistService.findByAllocation(
				new ChecklistAllocation(folder.getCompany(), folder.getJobProfile(), folder.getSeniority()), 
				folder.getProcess()
			);
		
		if(checklist != null) {
			assignDocumentsAndInventoryFromChecklist(folder, checklist);
		} else {
			throw new BPException("CHECKLIST_NOT_FOUND", "hra_ber.errors.checklist_not_found", new BPException.WEP[0]);
		}
    }
	
	/**
	 * Replaces the folder's process and all its checks with copies taken from the checklist, so
	 * earlier selections are lost.
	 */
	private void assignDocumentsAndInventoryFromChecklist(Folder folder, Checklist checklist) throws BPException {
		folder.setProcess(checklist.getChecklistType());
		folder.getDocumentChecks().clear();
		folder.getInventoryChecks().clear();
		if(checklist.getDocumentChecks() != null) {
			for(DocumentCheck dc : checklist.getDocumentChecks()) {
				// The language is the folder's ISO-2 code, or an empty string when the folder has
				// no language.
				String lang = folder.getLanguage() == null ? "" : folder.getLanguage().getIso2Code();
				// If the document has no file in that language but does have files, the language
				// is left null so it must be chosen later. Example: folder "de", files for "fr"
				// and "it" gives null, and saveCheckList then rejects the ticked check. A document
				// with no files keeps the folder's code or "".
				if(lang == null || !dc.getDocument().getFiles().keySet().contains(lang)) {
					if(dc.getDocument().getFiles().size() > 0) {
						lang = null;
					}
				}
				folder.getDocumentChecks().add(new DocumentCheck(dc.getDocument(), lang, null, folder));
			}
		}
		if(checklist.getInventoryChecks() != null) {
			for(InventoryCheck ic : checklist.getInventoryChecks()) {
				// Inventory checks carry over the inventory item and its recipient from the
				// template.
				folder.getInventoryChecks().add(new InventoryCheck(ic.getInventory(), ic.getCheckRecipient(), null, folder));
			}
		}		
	}
	
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void save(Folder folder, User user) throws BPException {
		// Only manager or admin rights may save, and a matching checklist must exist even when an
		// existing folder is updated.
		if(!user.hasAtLeastRight("HRA_MANAGER", "HRA_ADMIN")) {
			throwAccessDenied();
		}
		Checklist checklist = checklistService.findByAllocation(
			new ChecklistAllocation(folder.getCompany(), folder.getJobProfile(), folder.getSeniority()), 
			folder.getProcess()
		);
		if(checklist == null) {
			throw new BPException("CHECKLIST_NOT_FOUND", "hra_ber.errors.checklist_not_found", new BPException.WEP[0]);
		}
		if(folder.isNew()) {
			// A new folder gets its checks and process from the checklist before the first save
			// and always starts in status NEW.
			assignDocumentsAndInventoryFromChecklist(folder, checklist);
			
			folder.setStatus(Status.NEW);
			folder.setCreatedBy(user);
			commonRepository.save(folder);
		} else {
			Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());
			
			if(dbFolder.getStatus() != Status.NEW) {
				throwWrongFolderStatus(folder.getId());
			}
			// The stored job information must be complete, because the equals calls below would
			// otherwise fail on null.
			if(dbFolder.getJobProfile() == null || dbFolder.getSeniority() == null || dbFolder.getCompany() == null) {
				throw new BPException("Data error: Job Information must be set. Check folder [id=" + dbFolder.getId() + "]");
			}
			// Checks are rebuilt only when company, seniority or job profile changed, so
			// selections made through saveCheckList survive other edits. The rebuild uses the
			// checklist found from the incoming values.
			if( !dbFolder.getCompany().equals(folder.getCompany()) 
					|| !dbFolder.getSeniority().equals(folder.getSeniority()) 
					|| !dbFolder.getJobProfile().equals(folder.getJobProfile())) {
				assignDocumentsAndInventoryFromChecklist(dbFolder, checklist);
			}

			
			// Every section is copied regardless of process; the process itself changes only
			// through the checklist assignment above.
			dbFolder.setTitle(folder.getTitle());
			dbFolder.setFirstName(folder.getFirstName());
			dbFolder.setLastName(folder.getLastName());
			dbFolder.setGender(folder.getGender());
			dbFolder.setBirthday(folder.getBirthday());
			dbFolder.setLanguage(folder.getLanguage());
			dbFolder.setStreet(folder.getStreet());
			dbFolder.setNumber(folder.getNumber());
			dbFolder.setZip(folder.getZip());
			dbFolder.setPlace(folder.getPlace());
			
			dbFolder.setCompany(folder.getCompany());
			dbFolder.setJobProfile(folder.getJobProfile());
			dbFolder.setSeniority(folder.getSeniority());
			
			dbFolder.setPersonalNumber(folder.getPersonalNumber());
			dbFolder.setEntryDate(folder.getEntryDate());
			dbFolder.setFunction(folder.getFunction());
			dbFolder.setMonthlySalaryEntryMonth(folder.getMonthlySalaryEntryMonth());
			dbFolder.setVacationCurrentYear(folder.getVacationCurrentYear());
			dbFolder.setTargetWorktimeCurrentMonth(folder.getTargetWorktimeCurrentMonth());
			
			dbFolder.setWelcomeDate(folder.getWelcomeDate());
			dbFolder.setWelcomeTime(folder.getWelcomeTime());
			dbFolder.setAdditionalGreeter(folder.getAdditionalGreeter());
			dbFolder.setAdditionalGreeterChecked(folder.getAdditionalGreeterChecked());
			
			dbFolder.setProbationDate(folder.getProbationDate());
			dbFolder.setProbationTime(folder.getProbationTime());
			dbFolder.setDurationProbation(folder.getDurationProbation());
			dbFolder.setNameLineManager(folder.getNameLineManager());
			
			dbFolder.setLastWorkingDate(folder.getLastWorkingDate());
			dbFolder.setDepartureDate(folder.getDepartureDate());
			dbFolder.setDepartureAdviser(folder.getDepartureAdviser());
			dbFolder.setVocationBalance(folder.getVocationBalance());
			dbFolder.setFlextime(folder.getFlextime());
			dbFolder.setMonthlySalaryDepartureMonth(folder.getMonthlySalaryDepartureMonth());
			dbFolder.setHolidayPayout(folder.getHolidayPayout());
			dbFolder.setOvertimePayout(folder.getOvertimePayout());
			dbFolder.setHolidayCompensation(folder.getHolidayCompensation());
			dbFolder.setCloseDayCompensation(folder.getCloseDayCompensation());
			dbFolder.setThirteenthMonthlyWage(folder.getThirteenthMonthlyWage());
			
			dbFolder.setEmployee(folder.getEmployee());
		}
	}
	
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void saveCheckList(Folder folder, User user) throws BPException {
		// Rebuilds the stored checks from the submitted ones while the folder is NEW; entries that
		// are not ticked are dropped.
		Folder dbFolder = commonRepository.acquireLock(Folder.class, folder.getId());
		if(dbFolder.getStatus() != Status.NEW) {
			throwWrongFolderStatus(folder.getId());
		}
		dbFolder.getDocumentChecks().clear();
		for(DocumentCheck dc : folder.getDocumentChecks()) {
			if(dc.getDocument() == null || !dc.isChecked()) {continue;}

			// A ticked document without a language is accepted only if its document has no files.
			// A document that cannot be loaded is skipped, and one with files raises
			// WRONG_LANGUAGE.
			if(StringUtils.isEmpty(dc.getLang())) {
				//Load the document together with its files to see whether a language has to be selected
				Document doc = commonRepository.getStateful(Document.class, dc.getDocument().getId(), "files");
				if(doc == null)
					continue;

				if(!doc.getFiles().values().isEmpty()){
					throwWrongLanguageSelect(folder.getId());
				}
			}

			// Clearing the id makes each submitted check a new row bound to the locked folder
			// instead of an update of an existing one.
			dc.setId(null);
			dc.setFolder(dbFolder);
			commonRepository.save(dc);
			dbFolder.getDocumentChecks().add(dc);
		}
		dbFolder.getInventoryChecks().clear();
		for(InventoryCheck ic : folder.getInventoryChecks()) {
			if(!ic.isChecked()) {continue;}
			
			ic.setId(null);
			ic.setFolder(dbFolder);
			commonRepository.save(ic);
			dbFolder.getInventoryChecks().add(ic);
		}
	}
	
	@Override
	public void delete(long folderId, User user) throws BPException {
		// Deleting requires HRA_ADMIN; the user is passed on to the repository together with the
		// id.
		if(!user.hasRight("HRA_ADMIN")) {
			throwAccessDenied();
		}
		commonRepository.delete(Folder.class, folderId, user);
	}
	
	@Override
	public Folder get(long folderId, String...fields) throws BPException {
		// The fields name associations to load with the folder, as with "files" for documents. A
		// missing folder or one flagged deleted raises NOT_FOUND, so this never returns null.
		Folder folder = commonRepository.getStateful(Folder.class, folderId, fields);
		if(folder == null || folder.isDeleted()) {
			throwNotFound(folderId);
		}
		return folder;
	}
	
	@Override
	@Transactional(readOnly = true)	
	public Folder view(long folderId, User user, String...fields) throws BPException {
		Folder folder = get(folderId, fields);
		if(folder == null || folder.isDeleted()) {
			throwNotFound(folderId);
		}
		return folder;
	}
	
	@Override
	@Transactional(readOnly = true)	
	public Folder edit(long folderId, User user, String...fields) throws BPException {
		Folder folder = get(folderId, fields);
		if(folder == null || folder.isDeleted()) {
			throwNotFound(folderId);
		}
		// NEW folders may be edited only by HRA_ADMIN, and PROGRESS folders only by a user for
		// whom WorkflowService finds an action. Any other status raises WRONG_STATUS.
		if(folder.getStatus() == Status.NEW) {
			if(!user.hasRight("HRA_ADMIN")) {
				throwAccessDenied();
			}
		} else if(folder.getStatus() == Status.PROGRESS) {
			WorkflowAction a = workflowService.findActionForUser(folderId, user);
			if(a == null) {
				throwAccessDenied();
			}
		} else {
			throwWrongFolderStatus(folderId);
		}
		return folder;
	}
	
	@Override
	@Transactional(readOnly = true)
	public Folder getImportFromEPD(long employeeId) throws BPException {
		Settings settings = settingsService.get();
		EPDCodes epdCodes = settings.getEpdCodes();
		// Without configured codes there is nothing to map, so an empty folder is returned.
		if(epdCodes == null) {
			return new Folder();
		}
		List<EmployeeAttribute> attributes = commonRepository.all(EmployeeAttribute.class, new Filter()
				.join(Join.joinLeft("employee", "e"))
				.where(
					Condition.equal("e.id", employeeId)
				)
			);
		Map<String, EmployeeAttribute> attributeMap = new HashMap<>();
		// Attributes are indexed by their field code; attributes without a field are skipped, and
		// for a repeated code the last one read wins.
		for(EmployeeAttribute attribute : attributes) {
			if(attribute.getField() == null) {continue;}
			attributeMap.put(attribute.getField().getCode(), attribute);
		}
		
		Folder result = new Folder();
		// Each folder field is set only when the employee has an attribute for the configured
		// code; otherwise it stays unset.
		if(attributeMap.containsKey(epdCodes.getTitleCode())) {
			result.setTitle(attributeMap.get(epdCodes.getTitleCode()).getStringValue());
		}
		if(attributeMap.containsKey(epdCodes.getFirstNameCode())) {
			result.setFirstName(attributeMap.get(epdCodes.getFirstNameCode()).getStringValue());
		}
		if(attributeMap.containsKey(epdCodes.getLastNameCode())) {
			result.setLastName(attributeMap.get(epdCodes.getLastNameCode()).getStringValue());
		}
		if(attributeMap.containsKey(epdCodes.getGenderCode())) {
			String val = attributeMap.get(epdCodes.getGenderCode()).getSelectValue();
			if(!StringUtils.isEmpty(val)) {
				try {
					// The select value is read first as an ordinal, so "1" gives the second Gender
					// constant. A non-number or an index out of range, negative ones included,
					// falls back to a lookup by constant name, and an unknown name leaves the
					// gender unset.
					int ordinal = Integer.parseInt(val);
					result.setGender(Gender.values()[ordinal]);	
				} catch(NumberFormatException | IndexOutOfBoundsException nfe) {
					try {
						result.setGender(Gender.valueOf(val));
					} catch(IllegalArgumentException iae) {
						//ignore
					}
				}				
			}
		}
		if(attributeMap.containsKey(epdCodes.getBirthdayCode())) {
			result.setBirthday(attributeMap.get(epdCodes.getBirthdayCode()).getDateValue());
		}
		
		if(attributeMap.containsKey(epdCodes.getStreetCode())) {
			result.setStreet(attributeMap.get(epdCodes.getStreetCode()).getStringValue());
		}
		if(attributeMap.containsKey(epdCodes.getNumberCode())) {
			result.setNumber(attributeMap.get(epdCodes.getNumberCode()).getStringValue());
		}
		if(attributeMap.containsKey(epdCodes.getZipCode())) {
			result.setZip(attributeMap.get(epdCodes.getZipCode()).getStringValue());
		}
		if(attributeMap.containsKey(epdCodes.getPlaceCode())) {
			result.setPlace(attributeMap.get(epdCodes.getPlaceCode()).getStringValue());
		}
		
		if(attributeMap.containsKey(epdCodes.getPersonalNumberCode())) {
			result.setPersonalNumber(attributeMap.get(epdCodes.getPersonalNumberCode()).getStringValue());
		}
		if(attributeMap.containsKey(epdCodes.getEntryDateCode())) {
			result.setEntryDate(attributeMap.get(epdCodes.getEntryDateCode()).getDateValue());
		}
		if(attributeMap.containsKey(epdCodes.getFunctionCode())) {
			result.setFunction(attributeMap.get(epdCodes.getFunctionCode()).getStringValue());
		}
		
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public ActionDocument getGeneratedDocumentWithContent(long folderId, String guid,  User user) throws BPException {
		Folder folder = get(folderId);
		if(folder == null || folder.isDeleted()) {
			throwNotFound(folderId);
		}
		
		// Searches the generated documents of all non-cancelled actions and returns the first
		// whose guid matches, or null.
		for(WorkflowAction a : folder.getActions()) {
			if(!WorkflowAction.Status.CANCELLED.equals(a.getStatus())) {
				for(ActionDocument ad : a.getActionDocuments()) {
					if(ad.getGeneratedDocument() != null && guid.equals(ad.getGeneratedDocument().getGuid())) {
						// Reading the bytes inside the read-only transaction ensures the content
						// is loaded when the document is returned.
						ad.getGeneratedDocument().getContent().getBytes();//just to trigger loading of a Blob
						return ad;
					}
				}				
			}
		}
		return null;
	}

	@Override
	@Transactional(readOnly = true)
	public BPSFile getTemplateDocument(long folderId, String guid,  User user) throws BPException {
		Folder folder = get(folderId);
		if(folder == null || folder.isDeleted()) {
			throwNotFound(folderId);
		}
		
		// Looks through every file of every checked document, whatever its language, for the given
		// guid; null when none matches.
		for(DocumentCheck dc : folder.getDocumentChecks()) {
			if(dc.getDocument() != null) {
				for(BPSFile f : dc.getDocument().getFiles().values()) {
					if(guid.equals(f.getGuid())) {
						f.getContent().getBytes();//just to trigger loading of a Blob
						// The returned file is renamed to the document title with forbidden
						// characters replaced, plus the original extension. Example: title
						// "Contract A/B" and file "x.docx" give "Contract A_B.docx"; a name
						// without a dot gets no extension.
						int dotIndex = f.getName().lastIndexOf('.');
						String ext = dotIndex >= 0 ? f.getName().substring(dotIndex) : "";
						String fileName = dc.getDocument().getTitle().replaceAll(EXCEPT_FILENAME_SYMBOLS, "_").concat(ext);
						f.setName(fileName);
						return f;
					}
				}				
			}
		}
		return null;
	}

	@Override
	@Transactional(readOnly = true)
	public String getDocumentsZipFileName(long folderId, long actionId)
			throws BPException {
		Folder folder = get(folderId);
		if(folder == null) {
			throwNotFound(folderId);
		}
		WorkflowAction action = commonRepository.get(WorkflowAction.class, actionId);
		if(action == null) {
			throw new BPException("ACTION_NOT_FOUND", "hra_ber.errors.action_not_found", new BPException.WEP[0]);
		}
		// The label defaults to entry; PRE_ENTRY actions use the pre-entry label, and either
		// departure action type uses the departure label.
		String code = "hra_ber.folder.type.entry";
		if(WorkflowAction.Type.PRE_ENTRY.equals(action.getType())) {
			code = "hra_ber.folder.type.pre_entry";
		} else if(WorkflowAction.Type.SEND_DEPARTURE.equals(action.getType())
				|| WorkflowAction.Type.CREATE_DEPARTURE.equals(action.getType())) {
			code = "hra_ber.folder.type.departure";
		}
		// Gives "LastName_FirstName_label" with forbidden characters replaced, e.g. "Doe_Jane_"
		// followed by the localized label; a missing name appears as the text null.
		String result = 
			folder.getLastName() + "_" 
				+ folder.getFirstName() + "_" 
				+ MessageUtils.getMessage(code)
				;
		return result.replaceAll(EXCEPT_FILENAME_SYMBOLS, "_");
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isFinalizedFolder(long folderId, User user) throws BPException {
		Folder folder = commonRepository.acquireLock(Folder.class, folderId);
		if(folder == null) {
			throwNotFound(folderId);
		}
		// True as soon as any FINALIZING action is FINISHED; other actions are ignored.
		for(WorkflowAction wa : folder.getActions()) {
			if( WorkflowAction.Type.FINALIZING.equals(wa.getType()) && WorkflowAction.Status.FINISHED.equals(wa.getStatus())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public WorkflowAction findLastActionByType(Folder folder, WorkflowAction.Type type) throws BPException {
		// Sorting happens on a copy, so the folder's own action collection keeps its order.
		List<WorkflowAction> actions = new ArrayList<>(folder.getActions());
		
		if(actions.isEmpty()) {
			return null;
		}
		
		WorkflowAction result = null;
		List<WorkflowAction> typeActions = actions.stream()
			.filter(a -> type.equals(a.getType()) && ! WorkflowAction.Status.CANCELLED.equals(a.getStatus()))//filter out cancelled actions
			.collect(Collectors.toList());
		if(!typeActions.isEmpty()) {
			// Sorted by creation date ascending and the last taken, so the newest non-cancelled
			// action of the type wins. The sort is stable, so among equal dates the action that
			// came later in the folder's collection is returned.
			typeActions.sort((a1,a2) -> a1.getCreatedDate().compareTo(a2.getCreatedDate()));
			result = typeActions.get(typeActions.size() - 1);
		}
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public WorkflowAction findLastActionByType(long folderId, WorkflowAction.Type type) throws BPException {
		// Loaded with the plain repository get, so unlike get(long) a folder flagged deleted is
		// not rejected here.
		Folder folder = commonRepository.get(Folder.class, folderId);
		if(folder == null) {
			throwNotFound(folderId);
		}
		return findLastActionByType(folder, type);
	}

	@Override
	@Transactional(readOnly = true)
	public WorkflowAction findFirstActionByType(long folderId, WorkflowAction.Type type) throws BPException {
		Folder folder = commonRepository.get(Folder.class, folderId);
		if(folder == null) {
			throwNotFound(folderId);
		}
		return findFirstActionByType(folder, type);
	}
	
	@Override
	@Transactional(readOnly = true)
	public WorkflowAction findFirstActionByType(Folder folder, WorkflowAction.Type type) throws BPException {
		List<WorkflowAction> actions = new ArrayList<>(folder.getActions());
		if(actions.isEmpty()) {
			return null;
		}
		
		// All actions are sorted by creation date before filtering, so the first match is the
		// earliest non-cancelled action of the type, with ties kept in collection order.
		actions.sort((a1,a2) -> a1.getCreatedDate().compareTo(a2.getCreatedDate()));
		
		Optional<WorkflowAction> typeAction = actions.stream().filter(a -> type.equals(a.getType()) && ! WorkflowAction.Status.CANCELLED.equals(a.getStatus())).findFirst();//filter out cancelled actions
		if(typeAction.isPresent()) {
			return typeAction.get();
		}

		return null;
	}
	
	private void throwAccessDenied() throws BPException {
		// Uses the generic access-denied key, unlike the module key used when a folder's process
		// does not fit a section.
		throw new BPException("ACCESS_DENIED", "errors.access_denied", new BPException.WEP[0]); 
	}
	private void throwNotFound(Long id) throws BPException {
		// Passes the localized folder label and the id as parameters for the not-found message.
		throw new BPException("NOT_FOUND", "errors.not_found", new BPException.WEP[] {
				new BPException.WEP("folder", MessageUtils.getMessage("hra_ber.folder")),
				new BPException.WEP("id", id)
		});
	}
	
	private void throwWrongFolderStatus(Long id) throws BPException {
		throw new BPException("WRONG_STATUS", "hra_ber.errors.wrong_folder_status", new BPException.WEP[0]); 
	}

	private void throwWrongLanguageSelect(Long id) throws BPException {
		throw new BPException("WRONG_LANGUAGE", "hra_ber.errors.wrong_language_select", new BPException.WEP[0]);
	}
}
