<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/step.ftl" as step>
<#assign ro = (viewonly!false) || action.status != "ACTIVE">
<@layout.page title=rc.getMessage("hra_ber.workflow_action.INVENTORY_CONFIRMATION")>
<@step.header folder action/>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/inventory_confirmation/${folder.id}" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <table>
    <tr><th>${rc.getMessage("hra_ber.inventory")}</th><th>${rc.getMessage("hra_ber.category")}</th><th>${rc.getMessage("hra_ber.workflow.comment")}</th></tr>
    <#list action.actionInventory as ai>
    <tr>
      <td>${ai.inventory.title}<input type="hidden" name="actionInventory[${ai?index}].inventory" value="${ai.inventory.id}"></td>
      <td>${(ai.inventory.category.title)!}</td>
      <td><input name="actionInventory[${ai?index}].comment" value="${ai.comment}" size="50"<#if ro> disabled</#if>></td>
    </tr>
    </#list>
  </table>
  <@step.buttons action ro/>
</form>
<#if action.status == "ACTIVE">
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/inventory_confirmation/${folder.id}/${action.id}/notify">
  <button type="submit" name="notify">${rc.getMessage("hra_ber.workflow.notify")}</button> ${(action.assignedTo.email)!}
</form>
</#if>
</@layout.page>
