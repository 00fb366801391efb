/*
 * Serves the admin pages for job profile master records: a filtered list, add, edit and view
 * forms, a validated save, and a delete that reports through a flash attribute. The list filter is
 * kept in the session under FILTER_NAME until the reset request ends it. Every form page only
 * needs the job profile itself in the model, which prepareModel puts there. All persistence goes
 * through JobProfileService.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.JobProfileFilter;
import bps.module.hra_ber.model.master.JobProfile;
import bps.module.hra_ber.service.master.JobProfileService;

import javax.validation.Valid;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/hra_ber/master/jobprofile")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = JobProfileController.FILTER_NAME)
public class JobProfileController {

    static final String FILTER_NAME =  "HRA_BER_JOBPROFILE_FILTER";

    private final JobProfileService jobProfileService;

    @ModelAttribute(FILTER_NAME)
    public JobProfileFilter filter() {
        return new JobProfileFilter();
    }

    @RequestMapping("/list")
    public String list(@DefaultOrder(name = "jobProfile_table", order = "title") Table<JobProfile> table,
                       @ModelAttribute(FILTER_NAME) JobProfileFilter jobProfileFilter) {
        // Fills the table in place. @DefaultOrder gives title as the default sort for
        // jobProfile_table.
        jobProfileService.list(table, jobProfileFilter);
        return "hra_ber/master/jobprofile/list";
    }

    @RequestMapping(value = "/list", params = "reset")
    public String reset(SessionStatus sessionStatus) {
        // Drops the session filter, and the redirect lets the list start again with a new one.
        sessionStatus.setComplete();
        return "redirect:/hra_ber/master/jobprofile/list";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        prepareModel(model, new JobProfile());
        return "hra_ber/master/jobprofile/add";
    }

    @RequestMapping("{id}/edit")
    public String edit(@PathVariable("id") long id, Model model) throws BPException {
        prepareModel(model, jobProfileService.get(id));
        return "hra_ber/master/jobprofile/edit";
    }

    @RequestMapping("{id}/view")
    public String view(@PathVariable("id") long id, Model model) throws BPException {
        prepareModel(model, jobProfileService.get(id));
        return "hra_ber/master/jobprofile/view";
    }

    /**
     * Handles the POST from both the add and edit forms when a "save" parameter is present. Bean
     * validation results arrive in br.
     */
    @RequestMapping(value = {"/add", "/{id}/edit"}, params = "save", method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("jobProfile") JobProfile jobProfile,
                       BindingResult br,
                       Model model,
                       RedirectAttributes ra,
                       User user) throws BPException {
        if (!br.hasErrors()) {
            // The message key is decided before saving, so it matches the submitted state of the
            // record.
            String message = jobProfile.isNew() ? "hra_ber.created" : "hra_ber.updated";

            jobProfileService.save(jobProfile, user);
            ra.addFlashAttribute("flashmessage", MessageUtils.getMessage(
                    message, MessageUtils.getMessage("hra_ber.jobprofile") + " " + jobProfile.getTitle()));

            return "redirect:/hra_ber/master/jobprofile/list";
        }
        prepareModel(model, jobProfile);
        // A failed save re-renders add for a new profile and edit otherwise, with the rejected
        // values still bound.
        return "hra_ber/master/jobprofile/" + (jobProfile.isNew() ? "add" : "edit");
    }

    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable("id") long id, User user,
                         RedirectAttributes ra) {

        String entryName = MessageUtils.getMessage("hra_ber.jobprofile");
        // Upper-cases the first letter of the localized name, for example "job profile" becomes
        // "Job profile". The message must not be empty.
        String entryNameCapitalized =
                Character.toUpperCase(entryName.charAt(0)) + entryName.substring(1);
        try {
            // The profile is loaded first so that its title can still be shown once it is deleted.
            JobProfile jobProfile = jobProfileService.get(id);
            jobProfileService.delete(id, user);
            ra.addFlashAttribute("flasherror",
                    MessageUtils.getMessage("messages.deleted", entryNameCapitalized, jobProfile.getTitle()));
        } catch (BPException e) {
            // Any BPException from loading or deleting becomes the flash text instead.
            ra.addFlashAttribute("flasherror", e.getMessage());
        }

        return "redirect:/hra_ber/master/jobprofile/list";
    }

    private void prepareModel(Model model, JobProfile jobProfile) {
        model.addAttribute("jobProfile", jobProfile);
    }


    public JobProfileController(JobProfileService jobProfileService) {
        this.jobProfileService = jobProfileService;
    }
}
