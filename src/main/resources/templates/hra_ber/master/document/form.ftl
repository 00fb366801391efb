<#-- The fields of the add and edit forms; the save answers JSON (host script). -->
<#macro fields document>
  <@m.titleInputs document/>
  <p><label>${rc.getMessage("category")} <select name="category"><option value=""></option>
    <#list categories as c><option value="${c.id}"<#if document.category?? && document.category.id == c.id> selected</#if>>${c.title}</option></#list>
  </select></label></p>
  <p><label>${rc.getMessage("note")} <input name="note" value="${document.note}"></label></p>
  <p>${rc.getMessage("checklistTypes")}:
    <#list checklistTypes as t><label><input type="checkbox" name="checklistTypes" value="${t.id}"<#list document.checklistTypes as c><#if c.name() == t.id> checked</#if></#list>> ${t.label}</label></#list></p>
  <p>${rc.getMessage("hra_ber.folder_types")}:
    <#list folderTypes as t><label><input type="checkbox" name="folderTypes" value="${t.id}"<#list document.folderTypes as c><#if c.name() == t.id> checked</#if></#list>> ${t.label}</label></#list></p>
  <p><label><input type="checkbox" name="signature" value="true"<#if document.signature?? && document.signature> checked</#if>> ${rc.getMessage("hra_ber.signature")}</label>
    <label><input type="checkbox" name="transferred" value="true"<#if document.transferred?? && document.transferred> checked</#if>> ${rc.getMessage("hra_ber.transferred")}</label></p>
  <p><label>${rc.getMessage("hra_ber.infogroup_field")} <select name="infogroupField"><option value=""></option>
    <#list infogroupFields as f><option value="${f.id}"<#if document.infogroupField?? && document.infogroupField.id?c == f.id> selected</#if>>${f.label}</option></#list>
  </select></label></p>
  <p><label>${rc.getMessage("hra_ber.document.type")} <select name="type"><option value=""></option>
    <#list documentTypes as t><option value="${t.id}"<#if document.type?? && document.type.name() == t.id> selected</#if>>${t.label}</option></#list>
  </select></label></p>
  <table>
  <#list languages as l><#assign code = entity("bps.module.hra_ber.model.master.Language", l.id).iso2Code>
    <tr><th>${rc.getMessage("hra_ber.file")} (${l.label})</th><td>
      <#assign f = (document.files[code])!"">
      <#if f?has_content><input type="hidden" name="files[${code}]" value="${f.id}">
        <a href="${rc.contextPath}/hra_ber/master/document/${document.id}/files/${f.guid}">${f.name}</a></#if>
      <input type="file" name="files[${code}]"></td></tr>
  </#list>
  </table>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/document/list">${rc.getMessage("hra_ber.back")}</a>
</#macro>
