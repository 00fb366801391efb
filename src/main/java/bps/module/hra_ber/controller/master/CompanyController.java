/*
 * Serves list, create, edit, view and delete screens for companies under /hra_ber/master/company,
 * and only the HRA_ADMIN role may use them. The list filter is held in the session through
 * @SessionAttributes until reset clears it. Form views get the company through prepareModel. Save
 * and delete call CompanyService with the logged-in user, then redirect to the list with a flash
 * message.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.CompanyFilter;
import bps.module.hra_ber.model.master.Company;
import bps.module.hra_ber.service.master.CompanyService;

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
@RequestMapping("/hra_ber/master/company")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = CompanyController.FILTER_NAME)
public class CompanyController {

    final static String FILTER_NAME = "HRA_BER_COMPANY_FILTER";

    private final CompanyService companyService;

    /**
     * Spring invokes this only when no filter is stored yet, that is on the first visit or after a
     * reset.
     */
    @ModelAttribute(FILTER_NAME)
    public CompanyFilter filter() {
        return new CompanyFilter();
    }

    @RequestMapping("/list")
    public String list(@DefaultOrder(order = "title", name = "company_table") Table<Company> table,
                       @ModelAttribute(FILTER_NAME) CompanyFilter companyFilter) {
        companyService.list(table, companyFilter);
        return "hra_ber/master/company/list";
    }

    /**
     * Chosen over plain /list whenever the reset parameter is sent. The stored filter is dropped,
     * and the redirect builds a fresh one.
     */
    @RequestMapping(value = "/list", params = {"reset"})
    public String reset(SessionStatus sessionStatus) {
        sessionStatus.setComplete();
        return "redirect:/hra_ber/master/company/list";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        prepareModel(model, new Company());
        return "hra_ber/master/company/add";
    }

    @RequestMapping("{id}/edit")
    public String edit(@PathVariable("id") long id,
                       Model model
    ) throws BPException {
        prepareModel(model, companyService.get(id));
        return "hra_ber/master/company/edit";
    }

    @RequestMapping("{id}/view")
    public String view(@PathVariable("id") long id,
                       Model model
    ) throws BPException {
        prepareModel(model, companyService.get(id));
        return "hra_ber/master/company/view";
    }

    /**
     * saves company but redirects only when there are no validation errors. When there are errors page with form is displayed again
     */
    @RequestMapping(value = {"/add",
            "/{id}/edit"}, params = {"save"}, method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("company") Company company, BindingResult br,
                       Model model, RedirectAttributes ra, User loggedUser
    ) throws BPException {
        // Results from @Valid are in br, which must sit right after the company argument. The
        // message key is picked before save, based on whether the company is new.
        if (!br.hasErrors()) {
            String message = company.isNew() ? "hra_ber.created" : "hra_ber.updated";
            companyService.save(company, loggedUser);
            ra.addFlashAttribute("flashmessage", MessageUtils.getMessage(message, new Object[]{MessageUtils.getMessage("hra_ber.company") + " " + company.getTitle()}));
            return "redirect:/hra_ber/master/company/list";
        }
        prepareModel(model, company);
        // With errors the form is shown again: the add page for a new company and the edit page
        // otherwise.
        return "hra_ber/master/company/" + (company.isNew() ? "add" : "edit");
    }

    /**
     * delete
     */
    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable("id") long id, User loggedUser, RedirectAttributes ra) {
        // The first letter of the localized entity name is upper-cased. The company is fetched
        // before deletion so its title can go into the message. A BPException from get or delete
        // flashes its own message instead, under the same flasherror key.
        String entityName = MessageUtils.getMessage("hra_ber.company");
        entityName = Character.toUpperCase(entityName.charAt(0)) + entityName.substring(1);
        try {
            Company c = companyService.get(id);
            companyService.delete(id, loggedUser);
            ra.addFlashAttribute("flasherror", MessageUtils.getMessage("messages.deleted", new Object[]{entityName, c.getTitle()}));
        } catch (BPException e) {
            ra.addFlashAttribute("flasherror", e.getMessage());
        }
        return "redirect:/hra_ber/master/company/list";
    }


    /**
     * The company form views receive only the company, unlike the category forms, which also get
     * allocations.
     */
    private void prepareModel(Model model, Company company) {
        model.addAttribute("company", company);
    }

    /**
     * CompanyService is supplied through the constructor and held in a final field.
     */
    public CompanyController(CompanyService companyService) {
        this.companyService = companyService;
    }
}
