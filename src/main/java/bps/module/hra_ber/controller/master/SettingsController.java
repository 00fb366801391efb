/*
 * Shows and saves the module's settings object at /hra_ber/master/settings for HRA_ADMIN users.
 * The GET handler loads the current settings plus three option lists (notification template
 * labels, available placeholders, and infogroup fields) for the edit page. The POST handler binds
 * and validates the form, saves only when there are no errors, and answers with a JSON body built
 * from the binding errors instead of a view. The bean name and qualifier "SettingsControllerMD"
 * separate this controller from other beans with the same class name.
 */
package bps.module.hra_ber.controller.master;

import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.JSONUtils;
import bps.module.admin.service.NotificationTemplateService;
import bps.module.epd.service.InfogroupFieldService;
import bps.module.hra_ber.model.Settings;
import bps.module.hra_ber.service.PlaceholdersService;
import bps.module.hra_ber.service.SettingsService;

import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Qualifier("SettingsControllerMD")
@Controller("SettingsControllerMD")
@RequestMapping(value = "/hra_ber/master/settings")
@PreAuthorize("hasRole('HRA_ADMIN')")
public class SettingsController {

	private final SettingsService settingsService;

	private final NotificationTemplateService notificationTemplateService;
	
	private final PlaceholdersService placeholdersService;
	
	private final InfogroupFieldService infogroupFieldService;

	@RequestMapping(value = "/edit")
	public String edit(final Model model) throws BPException {
		model.addAttribute("settings", settingsService.get());
		model.addAttribute("templates", notificationTemplateService.getNotificationTemplateCodeLabels());
		model.addAttribute("placeholders", placeholdersService.getAvailablePlaceholders());
		// Each infogroup field becomes an IdLabel whose id is the numeric id as text, e.g. id 7
		// with title "Name" gives ("7", "Name").
		model.addAttribute("infogroupFields", infogroupFieldService.getAllDocumentTypeFields().stream().map(infogroupField-> new IdLabel(infogroupField.getId()+"",infogroupField.getTitle())).collect(Collectors.toList()));
		return "hra_ber/master/settings/edit";
	}

	@RequestMapping(value = "/edit", method = RequestMethod.POST, params = "save")
	public ResponseEntity<Map<String, Object>> save(@Valid @ModelAttribute("settings") final Settings settings, final BindingResult errors) throws BPException {
		// With errors nothing is stored, but the reply is still HTTP 200; the client reads the
		// outcome from the JSON errors.
		if (!errors.hasErrors()) {
			settingsService.save(settings);
		}
		return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
	}

	/**
	 * All four services are supplied through the constructor.
	 */
	public SettingsController(SettingsService settingsService, NotificationTemplateService notificationTemplateService, PlaceholdersService placeholdersService, InfogroupFieldService infogroupFieldService) {
		this.settingsService = settingsService;
		this.notificationTemplateService = notificationTemplateService;
		this.placeholdersService = placeholdersService;
		this.infogroupFieldService = infogroupFieldService;
	}
	
}
