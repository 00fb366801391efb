/* Stand-in for the EPD (personnel file) module of the host platform: the info-group fields. */
package bps.module.epd.service;

import java.util.Collection;

import org.springframework.stereotype.Service;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.epd.model.InfogroupField;

@Service
public class InfogroupFieldService {

    private final CommonRepository commonRepository;

    public InfogroupFieldService(CommonRepository commonRepository) {
        this.commonRepository = commonRepository;
    }

    /** The live fields that hold documents. */
    public Collection<InfogroupField> getAllDocumentTypeFields() {
        return commonRepository.all(InfogroupField.class, new Filter().where(
                Condition.equal("deleted", false), Condition.equal("type", InfogroupField.TYPE_DOCUMENT)));
    }
}
