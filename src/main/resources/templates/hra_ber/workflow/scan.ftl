<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/step.ftl" as step>
<#assign ro = (viewonly!false) || action.status != "ACTIVE">
<@layout.page title=rc.getMessage("hra_ber.workflow_action.SCAN")>
<@step.header folder action/>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/scan/${folder.id}" enctype="multipart/form-data" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <p>${rc.getMessage("hra_ber.workflow.scan_hint")}</p>
  <@step.uploads action ro/>
  <#if !(viewonly!false) && action.status == "FINISHED">
    <p><a id="update" href="${rc.contextPath}/hra_ber/open_folders/scan/${folder.id}/${action.id}/update">${rc.getMessage("hra_ber.workflow.update")}</a></p>
  </#if>
  <@step.buttons action ro/>
  <#if !ro && (canRefuseUpdate!false)>
    <button type="submit" name="refuse_update">${rc.getMessage("hra_ber.workflow.refuse_update")}</button>
  </#if>
</form>
</@layout.page>
