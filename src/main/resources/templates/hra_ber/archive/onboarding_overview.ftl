<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.menu.archive") + ": " + folder.lastName + " " + folder.firstName>
<table>
  <tr><th>${rc.getMessage("hra_ber.process")}</th><td>${rc.getMessage("hra_ber.process.ONBOARDING")}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.status")}</th><td>${rc.getMessage("hra_ber.folder.status." + folder.status)}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.company")}</th><td>${(folder.company.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.personal_number")}</th><td>${folder.personalNumber}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.entry_date")}</th><td>${(folder.entryDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.closing_date")}</th><td>${(folder.closingDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.finalized")}</th><td><#if finalizedFolder>${rc.getMessage("hra_ber.yes")}</#if></td></tr>
</table>
<h2>${rc.getMessage("hra_ber.actions")}</h2>
<table>
  <tr><th>${rc.getMessage("hra_ber.action")}</th><th>${rc.getMessage("hra_ber.status")}</th><th>${rc.getMessage("hra_ber.performed")}</th><th></th></tr>
  <#list actions as a>
  <#assign type = a.type?lower_case>
  <tr>
    <td>${a.title}</td>
    <td>${rc.getMessage("hra_ber.action_status." + a.status)}</td>
    <td>${(a.performedBy.nameLF)!} ${(a.performDate?string("dd.MM.yyyy HH:mm"))!}</td>
    <td><#if !type?starts_with("update_")><a href="${rc.contextPath}/hra_ber/archive/${type}/${folder.id}/${a.id}/view">${rc.getMessage("hra_ber.view")}</a></#if></td>
  </tr>
  </#list>
</table>
<h2>${rc.getMessage("hra_ber.folder.type.pre_entry")}</h2>
<table>
  <#list preEntryDocuments as ad>
  <tr><td>${(ad.document.title)!}</td><td>${ad.language}</td>
    <td><#if confirmPreEntry && ad.generatedDocument??><a href="${rc.contextPath}/hra_ber/archive/${folder.id}/document/${ad.generatedDocument.guid}">${ad.generatedDocument.name}</a></#if></td></tr>
  </#list>
</table>
<#if confirmPreEntry><p><a href="${rc.contextPath}/hra_ber/archive/${folder.id}/${preEntryAction.id}/document/download_generated_documents">${rc.getMessage("hra_ber.download_generated_documents")}</a></p></#if>
<h2>${rc.getMessage("hra_ber.folder.type.entry")}</h2>
<table>
  <#list entryDocuments as ad>
  <tr><td>${(ad.document.title)!}</td><td>${ad.language}</td>
    <td><#if ad.generatedDocument??><a href="${rc.contextPath}/hra_ber/archive/${folder.id}/document/${ad.generatedDocument.guid}">${ad.generatedDocument.name}</a></#if></td></tr>
  </#list>
</table>
<p><a href="${rc.contextPath}/hra_ber/archive/${folder.id}/${createAction.id}/document/download_generated_documents">${rc.getMessage("hra_ber.download_generated_documents")}</a></p>
<p><a href="${rc.contextPath}/hra_ber/archive/list">${rc.getMessage("hra_ber.menu.archive")}</a></p>
</@layout.page>
