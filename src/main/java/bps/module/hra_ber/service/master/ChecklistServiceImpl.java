/*
 * Manages checklist master records through the shared repository: a filtered listing, loading one
 * checklist for editing, saving it from client JSON, deleting it, and finding the checklist that
 * fits an allocation. The get method turns the checklist's allocations into a JSON string of
 * nested objects, each holding an id and a title. Save works the other way: it parses the
 * allocations, document checks and inventory checks JSON into new child entities, reloads each
 * referenced company, job profile, seniority, document or inventory by id, and only then saves the
 * checklist. The two check parsers are public so other callers can build checks tied to a folder
 * rather than only to a checklist.
 */
package bps.module.hra_ber.service.master;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.ChecklistFilter;
import bps.module.hra_ber.model.Folder;
import bps.module.hra_ber.model.master.Checklist;
import bps.module.hra_ber.model.master.ChecklistAllocation;
import bps.module.hra_ber.model.master.ChecklistType;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.model.master.Document;
import bps.module.hra_ber.model.master.DocumentCheck;
import bps.module.hra_ber.model.master.Inventory;
import bps.module.hra_ber.model.master.InventoryCheck;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.model.master.Seniority;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class ChecklistServiceImpl implements ChecklistService {

    /**
     * The single repository used for every query, lookup and write, injected through the
     * Lombok-generated constructor.
     */
    private final CommonRepository commonRepository;

    @Override
    public void list(final Table<Checklist> table, final ChecklistFilter checklistFilter) {
        // The left join keeps checklists that have no allocation in the results when no company,
        // job profile or seniority filter is given. A condition marked ifNotEmpty applies only
        // when its filter value is set. distinct(true) stops a checklist with several matching
        // allocations from being listed more than once. The final array asks the repository to
        // load the allocations with each row.
        this.commonRepository.list(Checklist.class, table, new Filter()
                .join(Join.joinLeft("checklistAllocations", "cla"))
                .where(
                        Condition.equal("deleted", Boolean.FALSE),
                        Condition.anywhere("code", checklistFilter.getCode()).ifNotEmpty(),
                        Condition.equal("checklistType", checklistFilter.getChecklistType()).ifNotEmpty(),
                        Condition.equal("cla.company", checklistFilter.getCompany()).ifNotEmpty(),
                        Condition.equal("cla.jobProfile", checklistFilter.getJobProfile()).ifNotEmpty(),
                        Condition.equal("cla.seniority", checklistFilter.getSeniority()).ifNotEmpty()
                )
                .distinct(true), new String[]{"checklistAllocations"});
    }

    @Override
    public Checklist get(final long  id) throws BPException {
        // Loads the checklist with its three child collections so they can be read below. A
        // missing id fails with a not-found key, but the deleted flag is not checked here.
        final Checklist checklist = this.commonRepository.getStateful(Checklist.class, id,
                new String[]{"checklistAllocations", "documentChecks", "inventoryChecks"});
        if (checklist == null) throw new BPException("hra_ber.checklist_not_found");

        // Each allocation becomes a map that holds only the references it has. For example,
        // company id 5 titled "North" with no job profile or seniority becomes
        // {"company":{"id":"5","title":"North"}}. Ids are written as strings.
        final List<Map<String, Map>> allocations = checklist.getChecklistAllocations().stream()
                .map(allocation -> {
                    final Map<String, Map> allocDto = new HashMap<>();
                    if (allocation.getCompany() != null) {
                        final Map<String, String> company = new HashMap<>();
                        company.put("id", String.valueOf(allocation.getCompany().getId()));
                        company.put("title", allocation.getCompany().getTitle());
                        allocDto.put("company", company);
                    }
                    if (allocation.getJobProfile() != null) {
                        final Map<String, String> jobProfile = new HashMap<>();
                        jobProfile.put("id", String.valueOf(allocation.getJobProfile().getId()));
                        jobProfile.put("title", allocation.getJobProfile().getTitle());
                        allocDto.put("jobProfile", jobProfile);
                    }
                    if (allocation.getSeniority() != null) {
                        final Map<String, String> seniority = new HashMap<>();
                        seniority.put("id", String.valueOf(allocation.getSeniority().getId()));
                        seniority.put("title", allocation.getSeniority().getTitle());
                        allocDto.put("seniority", seniority);
                    }
                    return allocDto;
                }).collect(Collectors.toList());

        try {
            // Stores the allocations as JSON text on the entity so the client receives them in the
            // same shape that save later parses back.
            checklist.setChecklistAllocationsJSON(new ObjectMapper().writeValueAsString(allocations));
        } catch (JsonProcessingException e) {
            // A serialization failure is reported with the same key used when the allocations JSON
            // cannot be parsed.
            throw new BPException("hra_ber.invalid_allocations_list");
        }

        return checklist;
    }

    @Override
    public void save(final Checklist checklist, User executor) throws BPException {
        // The children are rebuilt before the repository save, so the saved checklist carries
        // exactly the sets parsed from this request's JSON.
        checklist.setChecklistAllocations(this.deserializeAllocations(checklist.getChecklistAllocationsJSON(),
                checklist));

        // The folder is null because these checks belong to the checklist itself and not to a
        // folder.
        checklist.setDocumentChecks(this.deserializeDocumentChecks(checklist.getDocumentChecksJSON(),
                checklist, null));

        checklist.setInventoryChecks(this.deserializeInventoryChecks(checklist.getInventoryChecksJSON(),
                checklist, null));

        this.commonRepository.save(checklist, executor);
    }

    @Override
    public Set<InventoryCheck> deserializeInventoryChecks(String json, Checklist checklist, Folder folder) throws BPException {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            // Ignoring unknown properties lets the client send extra fields, such as titles,
            // alongside the ids without the parse failing.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            // A JSON null or an empty array gives the immutable shared empty set, so callers must
            // not add to that result. Null array elements are skipped. For example,
            // [null,{"inventory":{"id":3}}] yields one check, holding the inventory loaded for id
            // 3.
            final InventoryCheck[] inventoryChecksDto = mapper.readValue(json, InventoryCheck[].class);
            if (inventoryChecksDto != null && inventoryChecksDto.length > 0) {
                final Set<InventoryCheck> inventoryChecks = new HashSet<>();
                for(InventoryCheck dto : inventoryChecksDto) {
                    if (dto != null) {
                        Inventory inventory = null;
                        if (dto.getInventory() != null &&
                                dto.getInventory().getId() != null) {
                            // Only the id is taken from the client. The inventory itself is
                            // reloaded, and the check keeps a null inventory when no id is sent.
                            inventory = this.commonRepository.get(Inventory.class, dto.getInventory().getId());
                        }

                        final InventoryCheck inventoryCheck = new InventoryCheck();
                        inventoryCheck.setChecklist(checklist);
                        inventoryCheck.setFolder(folder);
                        inventoryCheck.setInventory(inventory);
                        // Besides the reloaded inventory, checkRecipient is the only field copied
                        // from the client object.
                        inventoryCheck.setCheckRecipient(dto.getCheckRecipient());
                        inventoryChecks.add(inventoryCheck);
                    }
                }
                return inventoryChecks;
            }
            return Collections.EMPTY_SET;
        } catch (IOException e) {
            // Any parse or mapping failure is turned into a list-specific message key, and the
            // original cause is dropped.
            throw new BPException("hra_ber.invalid_inventory_checks_list");
        }
    }

    @Override
    public Set<DocumentCheck> deserializeDocumentChecks(String json, Checklist checklist, Folder folder) throws BPException {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            // Works like the inventory parser. Null elements are skipped, the document is reloaded
            // by id, lang is the only field copied, and an empty or null array gives the immutable
            // empty set.
            final DocumentCheck[] documentChecksDto = mapper.readValue(json, DocumentCheck[].class);
            if (documentChecksDto != null && documentChecksDto.length > 0) {
                final Set<DocumentCheck> documentChecks = new HashSet<>();
                for(DocumentCheck dto : documentChecksDto) {
                    if (dto != null) {
                        Document document = null;
                        if (dto.getDocument() != null &&
                                dto.getDocument().getId() != null) {
                            document = this.commonRepository.get(Document.class, dto.getDocument().getId());
                        }

                        final DocumentCheck documentCheck = new DocumentCheck();
                        documentCheck.setChecklist(checklist);
                        documentCheck.setDocument(document);
                        documentCheck.setFolder(folder);
                        documentCheck.setLang(dto.getLang());
                        documentChecks.add(documentCheck);
                    }
                }
                return documentChecks;
            }
            return Collections.EMPTY_SET;
        } catch (IOException e) {
            throw new BPException("hra_ber.invalid_document_checks_list");
        }
    }

    /**
     * Each of the three references is reloaded independently. An element with no ids at all still
     * produces an allocation whose three references are all null.
     */
    private Set<ChecklistAllocation> deserializeAllocations(String json, Checklist checklist) throws BPException {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            final ChecklistAllocation[] allocationsDto = mapper.readValue(json, ChecklistAllocation[].class);
            if (allocationsDto != null && allocationsDto.length > 0) {
                final Set<ChecklistAllocation> allocations = new HashSet<>();
                for(ChecklistAllocation dto : allocationsDto) {
                    if (dto != null) {
                        Company company = null;
                        JobProfile jobProfile = null;
                        Seniority seniority = null;
                        if (dto.getCompany() != null &&
                                dto.getCompany().getId() != null) {
                            company = this.commonRepository.get(Company.class, dto.getCompany().getId());
                        }

                        if (dto.getJobProfile() != null &&
                                dto.getJobProfile().getId() != null) {
                            jobProfile = this.commonRepository.get(JobProfile.class, dto.getJobProfile().getId());
                        }

                        if (dto.getSeniority() != null &&
                                dto.getSeniority().getId() != null) {
                            seniority = this.commonRepository.get(Seniority.class, dto.getSeniority().getId());
                        }

                        final ChecklistAllocation allocation = new ChecklistAllocation();
                        allocation.setChecklist(checklist);
                        allocation.setCompany(company);
                        allocation.setJobProfile(jobProfile);
                        allocation.setSeniority(seniority);
                        allocations.add(allocation);
                    }
                }
                return allocations;
            }
            return Collections.EMPTY_SET;
        } catch (IOException e) {
            // Shares its message key with the serialization failure in get.
            throw new BPException("hra_ber.invalid_allocations_list");
        }
    }

    @Override
    public void delete(final long id, User executor) throws BPException {
        // Delegates directly to the repository, with no existence check here.
        this.commonRepository.delete(Checklist.class, id, executor);
    }

    @Override
    @Transactional(readOnly = true)
    public Checklist findByAllocation(final ChecklistAllocation allocation, final ChecklistType checklistType) {
        // Searches allocations whose checklist exists, is not deleted and has the given type. The
        // company, job profile and seniority conditions apply only when the given allocation has
        // them set. For example, an allocation with only a company matches any allocation of that
        // company, whatever its job profile or seniority.
        final ChecklistAllocation cla = this.commonRepository.find(ChecklistAllocation.class, new Filter()
                .join(Join.joinLeft("checklist", "c"))
                .where(
                        Condition.isNotNull("checklist"),
                        Condition.equal("c.deleted", false),
                        Condition.equal("c.checklistType", checklistType),
                        Condition.equal("company", allocation.getCompany()).ifNotEmpty(),
                        Condition.equal("jobProfile", allocation.getJobProfile()).ifNotEmpty(),
                        Condition.equal("seniority", allocation.getSeniority()).ifNotEmpty())
        );
        // The checklist of the allocation that was found is returned, or null when no allocation
        // matched.
        if (cla != null) return cla.getChecklist();

        return null;
    }
}
