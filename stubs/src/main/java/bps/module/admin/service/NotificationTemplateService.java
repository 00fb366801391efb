/* Stand-in for the admin module of the host platform: the notification templates to choose from. */
package bps.module.admin.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import bps.core.repository.CommonRepository;
import bps.core.util.IdLabel;
import bps.module.admin.model.NotificationTemplate;

@Service
public class NotificationTemplateService {

    private final CommonRepository commonRepository;

    public NotificationTemplateService(CommonRepository commonRepository) {
        this.commonRepository = commonRepository;
    }

    /** Code and title of each template. */
    public List<IdLabel> getNotificationTemplateCodeLabels() {
        return commonRepository.all(NotificationTemplate.class).stream()
                .map(t -> new IdLabel(t.getCode(), t.getTitle())).collect(Collectors.toList());
    }
}
