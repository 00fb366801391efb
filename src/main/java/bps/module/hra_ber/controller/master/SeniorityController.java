/*
 * Serves the seniority master-data pages under /hra_ber/master/seniority, and only users with the
 * HRA_ADMIN role may reach them. The list filter is kept in the HTTP session, so list reuses the
 * same filter object on each request until reset clears it. The add, edit and view handlers put a
 * Seniority under the "seniority" model key through prepareModel, and their forms post back to
 * save. After a successful save or a delete, a flash message is set and the browser is redirected
 * to the list.
 */
package bps.module.hra_ber.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;
import bps.module.hra_ber.filter.SeniorityFilter;
import bps.module.hra_ber.model.master.Seniority;
import bps.module.hra_ber.service.master.SeniorityService;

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
@RequestMapping(value = "/hra_ber/master/seniority")
@PreAuthorize("hasRole('HRA_ADMIN')")
@SessionAttributes(names = { SeniorityController.FILTER_NAME })
public class SeniorityController {
	// Session key for the list filter; @SessionAttributes keeps the model attribute of this name
	// across requests.
	static final String FILTER_NAME = "HRA_BER_SENIORITY_FILTER";

	// Spring calls this only when no filter is already stored under FILTER_NAME, so a fresh filter
	// appears on the first visit and after reset.
	@ModelAttribute(FILTER_NAME)
	public SeniorityFilter filter() {
		return new SeniorityFilter();
	}
	
	private final SeniorityService seniorityService;
	
	@RequestMapping(value = "/list")
	public String list(@DefaultOrder(order = "title", name = "seniority_table") final Table<Seniority> table, @ModelAttribute(FILTER_NAME) final SeniorityFilter seniorityFilter) {
		// The service fills the table from the filter; when the request carries no sort order,
		// "title" is used for "seniority_table".
		seniorityService.list(table, seniorityFilter);
		return "hra_ber/master/seniority/list";
	}

	// The "reset" parameter makes this mapping win over list; setComplete drops the stored filter,
	// and the redirect then gets a new one from filter().
	@RequestMapping(value = "/list", params = "reset")
	public String reset(final SessionStatus sessionStatus) {
		sessionStatus.setComplete();
		return "redirect:/hra_ber/master/seniority/list";
	}

	@RequestMapping(value = "/add")
	public String add(final Model model) {
		prepareModel(model, new Seniority());
		return "hra_ber/master/seniority/add";
	}

	@RequestMapping(value = "{id}/edit")
	public String edit(@PathVariable("id") final long id, final Model model) throws BPException {
		prepareModel(model, seniorityService.get(id));
		return "hra_ber/master/seniority/edit";
	}

	@RequestMapping(value = "{id}/view")
	public String view(@PathVariable("id") final long id, final Model model) throws BPException {
		prepareModel(model, seniorityService.get(id));
		return "hra_ber/master/seniority/view";
	}

	// One handler serves both the add and edit forms; isNew() tells them apart.
	@RequestMapping(value = { "/add", "/{id}/edit" }, method = RequestMethod.POST, params = "save")
	public String save(@Valid @ModelAttribute("seniority") final Seniority seniority, final BindingResult br, final Model model, final RedirectAttributes ra, final User user) throws BPException {
		if (!br.hasErrors()) {
			// The key is picked before save, so it reflects whether the record was new as
			// submitted.
			String messageKey = seniority.isNew() ? "hra_ber.created" : "hra_ber.updated";
			seniorityService.save(seniority, user);
			ra.addFlashAttribute("flashmessage",  MessageUtils.getMessage(messageKey, new Object[] { MessageUtils.getMessage("hra_ber.seniority") + " "  + seniority.getTitle() }));
			return "redirect:/hra_ber/master/seniority/list";
		}
		prepareModel(model, seniority);
		// With errors, the same form is shown again with the bound object so the entered values
		// and messages stay visible.
		return "hra_ber/master/seniority/" + (seniority.isNew() ? "add" : "edit");
	}

	@RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
	public String delete(@PathVariable("id") final long id, final User user, final RedirectAttributes ra) {
		String entityName = MessageUtils.getMessage("hra_ber.seniority");
		// Capitalizes the first letter of the label, e.g. "seniority" becomes "Seniority".
		entityName = Character.toUpperCase(entityName.charAt(0)) + entityName.substring(1);
		try {
			// The record is loaded before deleting so its title is still available for the
			// message.
			Seniority seniority = seniorityService.get(id);
			seniorityService.delete(id, user);
			ra.addFlashAttribute("flasherror", MessageUtils.getMessage("messages.deleted", new Object[] { entityName, seniority.getTitle() }));
		} catch (BPException e) {
			// A BPException from get or delete is turned into a flash message, so the user always
			// lands back on the list.
			ra.addFlashAttribute("flasherror", e.getMessage());
		}

		return "redirect:/hra_ber/master/seniority/list";
	}

	private void prepareModel(final Model model, final Seniority seniority) {
		model.addAttribute("seniority", seniority);
	}
	
	// Constructor injection of the service that all handlers use.
	public SeniorityController(SeniorityService seniorityService) {
		this.seniorityService = seniorityService;
	}
}
