<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.menu.archive") + ": " + folder.lastName + " " + folder.firstName>
<table>
  <tr><th>${rc.getMessage("hra_ber.process")}</th><td>${rc.getMessage("hra_ber.process.OFFBOARDING")}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.status")}</th><td>${rc.getMessage("hra_ber.folder.status." + folder.status)}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.company")}</th><td>${(folder.company.title)!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.personal_number")}</th><td>${folder.personalNumber}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.departure_date")}</th><td>${(folder.departureDate?string("dd.MM.yyyy"))!}</td></tr>
  <tr><th>${rc.getMessage("hra_ber.closing_date")}</th><td>${(folder.closingDate?string("dd.MM.yyyy"))!}</td></tr>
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
    <td><#if type?ends_with("_departure")><a href="${rc.contextPath}/hra_ber/archive/${type}/${folder.id}/${a.id}/view">${rc.getMessage("hra_ber.view")}</a></#if></td>
  </tr>
  </#list>
</table>
<h2>${rc.getMessage("hra_ber.departure_documents")}</h2>
<table>
  <#list departureDocuments as ad>
  <tr><td>${(ad.document.title)!}</td><td>${ad.language}</td>
    <td><#if generatedDocuments && ad.generatedDocument??><a href="${rc.contextPath}/hra_ber/archive/${folder.id}/document/${ad.generatedDocument.guid}">${ad.generatedDocument.name}</a></#if></td></tr>
  </#list>
</table>
<#if generatedDocuments><p><a href="${rc.contextPath}/hra_ber/archive/${folder.id}/${sendAction.id}/document/download_generated_documents">${rc.getMessage("hra_ber.download_generated_documents")}</a></p></#if>
<p><a href="${rc.contextPath}/hra_ber/archive/list">${rc.getMessage("hra_ber.menu.archive")}</a></p>
</@layout.page>
