/*
 * Shows and saves the module's settings, for users with the HRA_ADMIN role only. A plain request
 * to the base path renders the settings page with the current settings and the notification
 * template labels. A request carrying the saveSettings parameter binds a Settings form, stores it
 * unless binding failed, and answers with JSON built from the binding result.
 */
package bps.module.hra_ber.controller;

import bps.core.util.JSONUtils;
import bps.module.admin.service.NotificationTemplateService;
import bps.module.hra_ber.model.Settings;
import bps.module.hra_ber.service.SettingsService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/hra_ber/settings")
@PreAuthorize("hasRole('HRA_ADMIN')")
public class SettingsController {

    @Autowired
    private SettingsService settingsService;

    @Autowired
    private NotificationTemplateService notificationTemplateService;

    @RequestMapping("")
    public String page(Model model) {
        model.addAttribute("templates", notificationTemplateService.getNotificationTemplateCodeLabels());
        model.addAttribute("settings", settingsService.get());
        return "hra_ber/settings";
    }

    /**
     * Spring prefers this mapping over the parameterless one on the same path whenever the
     * saveSettings parameter is present.
     */
    @RequestMapping(value = "", params = "saveSettings")
    public ResponseEntity<Map<String, Object>> save(@ModelAttribute Settings settings, BindingResult errors) {
        if (!errors.hasErrors()) {
            settingsService.save(settings);
        }
        return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
    }
}
