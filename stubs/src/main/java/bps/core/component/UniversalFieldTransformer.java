/* Stand-in for the host platform: select options of entities and text editors of enums. */
package bps.core.component;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import bps.core.model.DBPermanentEntity;
import bps.core.model.Titled;
import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.IdLabel;
import bps.module.admin.model.User;

@Component
public class UniversalFieldTransformer {

    private final CommonRepository commonRepository;

    public UniversalFieldTransformer(CommonRepository commonRepository) {
        this.commonRepository = commonRepository;
    }

    /** One option per live row of the entity: its id, and its title (a user's name) as label. */
    public List<IdLabel> getLabels(Class<? extends DBPermanentEntity> type) {
        return commonRepository.all(type, new Filter().where(Condition.equal("deleted", false))).stream()
                .map(e -> new IdLabel(String.valueOf(e.getId()), label(e)))
                .sorted((a, b) -> String.valueOf(a.getLabel()).compareToIgnoreCase(String.valueOf(b.getLabel())))
                .collect(Collectors.toList());
    }

    private static String label(Object entity) {
        if (entity instanceof User) return ((User) entity).getNameLF();
        if (entity instanceof Titled) return ((Titled) entity).getTitle();
        return String.valueOf(entity);
    }

    /** Turns an enum constant's name into the constant and back; empty text is null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public PropertyEditor getPropertyEditor(Class<? extends Enum> type) {
        return new PropertyEditorSupport() {
            @Override
            public void setAsText(String text) {
                setValue(text == null || text.isBlank() ? null : Enum.valueOf(type, text.trim()));
            }

            @Override
            public String getAsText() {
                return getValue() == null ? "" : ((Enum<?>) getValue()).name();
            }
        };
    }
}
