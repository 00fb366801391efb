<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.process.OFFBOARDING") + ": " + folder.lastName + " " + folder.firstName>
<table>
  <tr><th>${rc.getMessage("hra_ber.status")}</th><td>${rc.getMessage("hra_ber.folder.status." + folder.status)}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.company")}</th><td>${(folder.company.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.jobprofile")}</th><td>${(folder.jobProfile.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.personal_number")}</th><td>${folder.personalNumber}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.departure_date")}</th><td>${(folder.departureDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.last_working_date")}</th><td>${(folder.lastWorkingDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.folder.closeDayCompensation")}</th><td>${folder.closeDayCompensation}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.assigned_to")}</th><td>${folder.assignedTo}</td></tr>
</table>
<p><#if userAdmin || userManager>
  <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/update_di">${rc.getMessage("hra_ber.workflow_action.UPDATE_DI")}</a>
  | <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/update_si">${rc.getMessage("hra_ber.workflow_action.UPDATE_SI")}</a>
</#if>
<#if canBeUpdatedSend>
  | <a href="${rc.contextPath}/hra_ber/open_folders/send_departure/${folder.id}/${sendAction.id}/update">${rc.getMessage("hra_ber.update_send_departure")}</a>
</#if></p>
<h2>${rc.getMessage("hra_ber.actions")}</h2>
<table>
  <tr><th>${rc.getMessage("hra_ber.action")}</th><th>${rc.getMessage("hra_ber.status")}</th><th>${rc.getMessage("hra_ber.assigned_to")}</th><th>${rc.getMessage("hra_ber.performed")}</th><th></th></tr>
  <#list actions as a>
  <#assign type = a.type?lower_case>
  <tr>
    <td>${a.title}</td>
    <td>${rc.getMessage("hra_ber.action_status." + a.status)}</td>
    <td>${(a.assignedTo.nameLF)!}</td>
    <td>${(a.performedBy.nameLF)!} ${(a.performDate?string("dd.MM.yyyy HH:mm"))!}</td>
    <td><#if a.status == "ACTIVE"><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/${a.id}">${rc.getMessage("hra_ber.edit")}</a>
        <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/${a.id}/reassign">${rc.getMessage("hra_ber.reassign")}</a></#if>
      <#if type?ends_with("_departure")><a href="${rc.contextPath}/hra_ber/open_folders/${type}/${folder.id}/${a.id}/view">${rc.getMessage("hra_ber.view")}</a></#if></td>
  </tr>
  </#list>
</table>
<h2>${rc.getMessage("hra_ber.departure_documents")}</h2>
<table>
  <#list departureDocuments as ad>
  <tr><td>${(ad.document.title)!}</td><td>${ad.language}</td>
    <td><#if generatedDocuments && ad.generatedDocument??><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/document/${ad.generatedDocument.guid}">${ad.generatedDocument.name}</a></#if></td></tr>
  </#list>
</table>
<#if generatedDocuments><p><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/${sendAction.id}/document/download_generated_documents">${rc.getMessage("hra_ber.download_generated_documents")}</a></p></#if>
<p><a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.list")}</a></p>
</@layout.page>
