<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/step.ftl" as step>
<#assign ro = (viewonly!false) || action.status != "ACTIVE">
<@layout.page title=rc.getMessage("hra_ber.workflow_action.FINALIZING")>
<@step.header folder action/>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/finalizing/${folder.id}" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <h2>${rc.getMessage("hra_ber.workflow.entry_documents")}</h2>
  <table>
    <tr><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th><th>${rc.getMessage("hra_ber.workflow.file")}</th></tr>
    <#list entryDocuments as ad>
    <tr>
      <td>${ad.document.title}</td>
      <td>${ad.language}</td>
      <td><#if ad.generatedDocument??><a href="${rc.contextPath}/files/${ad.generatedDocument.guid}?download=true">${ad.generatedDocument.name}</a></#if></td>
    </tr>
    </#list>
  </table>
  <#if finalizedFolder>
    <p><a id="entry-zip" href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/${createActionId}/document/download_generated_documents">${rc.getMessage("hra_ber.workflow.download_entry")}</a></p>
  </#if>
  <p><@step.check name="departmentInformed" value=action.departmentInformed ro=ro label=rc.getMessage("hra_ber.workflow.department_informed")/></p>
  <@step.buttons action ro/>
</form>
</@layout.page>
