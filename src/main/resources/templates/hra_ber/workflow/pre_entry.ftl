<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/step.ftl" as step>
<#assign ro = viewonly!false>
<@layout.page title=rc.getMessage("hra_ber.workflow_action.PRE_ENTRY")>
<@step.header folder action/>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/pre_entry/${folder.id}" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <h2>${rc.getMessage("hra_ber.workflow.pre_entry_documents")}</h2>
  <table>
    <tr><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th><th>${rc.getMessage("hra_ber.workflow.file")}</th></tr>
    <#list preEntryDocuments as ad>
    <tr>
      <td>${ad.document.title}</td>
      <td>${ad.language}</td>
      <td><#if ad.generatedDocument??><a href="${rc.contextPath}/files/${ad.generatedDocument.guid}?download=true">${ad.generatedDocument.name}</a>
        <#elseif ad.language?has_content && ad.document.files[ad.language]??><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/template_document/${ad.document.files[ad.language].guid}">${rc.getMessage("hra_ber.workflow.template")}</a></#if></td>
    </tr>
    </#list>
  </table>
  <h2>${rc.getMessage("hra_ber.workflow.manual_documents")}</h2>
  <#list forCreatingManuallyDocuments as ad>
    <p><input type="hidden" name="actionDocuments[${ad?index}].id" value="${ad.id}">
    <@step.check name="actionDocuments[${ad?index}].checked" value=ad.checked ro=(ro || action.status != "ACTIVE") label=ad.document.title/></p>
  <#else>
    <p>-</p>
  </#list>
  <#if confirmPreEntry>
    <p><a id="preview-zip" href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/${action.id}/document/download_preview_documents">${rc.getMessage("hra_ber.workflow.download_preview")}</a>
    <#if !ro> | <a id="update" href="${rc.contextPath}/hra_ber/open_folders/pre_entry/${folder.id}/${action.id}/update">${rc.getMessage("hra_ber.workflow.update")}</a></#if></p>
  </#if>
  <@step.buttons action ro/>
  <#if !ro && (canRefuseUpdate!false) && action.status == "ACTIVE">
    <button type="submit" name="refuse_update">${rc.getMessage("hra_ber.workflow.refuse_update")}</button>
  </#if>
</form>
</@layout.page>
