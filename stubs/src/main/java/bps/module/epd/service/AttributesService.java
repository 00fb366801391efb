/* Stand-in for the EPD (personnel file) module of the host platform: stores an employee's attributes. */
package bps.module.epd.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.epd.model.EmployeeAttribute;
import bps.module.epd.model.InfogroupField;

@Service
public class AttributesService {

    private static final Logger LOG = LoggerFactory.getLogger(AttributesService.class);

    private final CommonRepository commonRepository;

    public AttributesService(CommonRepository commonRepository) {
        this.commonRepository = commonRepository;
    }

    /**
     * Stores each value as an attribute of the employee under its info-group field. A value
     * "file:&lt;guid&gt;|active:true" stores the file of that guid from the files map.
     */
    @Transactional(rollbackFor = Exception.class)
    public List<EmployeeAttribute> saveEmployeeAttributes(Long employeeId, boolean validate, Object date,
            Map<Long, List<String>> values, Map<String, BPSFile> files, String comment, User executor) throws BPException {
        final User employee = commonRepository.get(User.class, employeeId);
        if (employee == null) throw new BPException("errors.not_found", "errors.not_found",
                new BPException.WEP("0", "employee"), new BPException.WEP("1", employeeId));
        final List<EmployeeAttribute> saved = new ArrayList<>();
        for (Map.Entry<Long, List<String>> entry : values.entrySet()) {
            final InfogroupField field = commonRepository.get(InfogroupField.class, entry.getKey());
            for (String value : entry.getValue()) {
                final EmployeeAttribute attribute = new EmployeeAttribute();
                attribute.setEmployee(employee);
                attribute.setField(field);
                attribute.setComment(comment);
                for (String part : value.split("\\|")) {
                    if (part.startsWith("file:")) attribute.setFile(files.get(part.substring(5)));
                    else if (part.startsWith("active:")) attribute.setActive(Boolean.parseBoolean(part.substring(7)));
                    else attribute.setStringValue(part);
                }
                commonRepository.save(attribute);
                saved.add(attribute);
            }
        }
        LOG.info("Stored {} attributes of employee {} ({})", saved.size(), employeeId, comment);
        return saved;
    }
}
