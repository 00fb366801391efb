<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.workflow_action.SEND_DEPARTURE")>
<p><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/view">${folder.lastName} ${folder.firstName}</a>
  | ${rc.getMessage("hra_ber.departure_date")}: ${(folder.departureDate?string("dd.MM.yyyy"))!}
  | ${rc.getMessage("hra_ber.status")}: ${rc.getMessage("hra_ber.action_status." + action.status)}</p>
<h2>${rc.getMessage("hra_ber.departure_documents")}</h2>
<table>
  <tr><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th><th>${rc.getMessage("hra_ber.generated_document")}</th></tr>
  <#list departureDocuments as ad>
  <tr>
    <td>${(ad.document.title)!}</td>
    <td>${ad.language}</td>
    <td><#if ad.generatedDocument??><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/document/${ad.generatedDocument.guid}">${ad.generatedDocument.name}</a>
      ${(ad.generationDate?string("dd.MM.yyyy HH:mm"))!}</#if></td>
  </tr>
  </#list>
</table>
<p><#if confirmSend>
  <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/${action.id}/document/download_generated_documents">${rc.getMessage("hra_ber.download_generated_documents")}</a>
<#else>
  <a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/${action.id}/document/download_preview_documents">${rc.getMessage("hra_ber.download_preview_documents")}</a>
</#if></p>
<#if !(viewonly!false) && action.status == "ACTIVE">
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/send_departure/${folder.id}" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <button type="submit" name="confirm">${rc.getMessage("hra_ber.confirm_send_departure")}</button>
  <#if canRefuseUpdate><button type="submit" name="refuse_update">${rc.getMessage("hra_ber.refuse_update")}</button></#if>
</form>
</#if>
<p><a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.list")}</a></p>
</@layout.page>
