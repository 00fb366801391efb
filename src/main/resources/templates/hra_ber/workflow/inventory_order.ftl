<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/step.ftl" as step>
<#assign ro = (viewonly!false) || action.status != "ACTIVE">
<#macro rows list offset>
  <table>
    <tr><th>${rc.getMessage("hra_ber.inventory")}</th><th>${rc.getMessage("hra_ber.category")}</th><th>${rc.getMessage("hra_ber.order_to")}</th>
      <th>${rc.getMessage("hra_ber.workflow.selected")}</th><th>${rc.getMessage("hra_ber.workflow.ordered")}</th><th>${rc.getMessage("hra_ber.workflow.sent")}</th></tr>
    <#list list as ai>
    <#assign i = offset + ai?index>
    <tr>
      <td>${ai.inventory.title}<input type="hidden" name="actionInventory[${i}].inventory" value="${ai.inventory.id}"></td>
      <td>${(ai.inventory.category.title)!}</td>
      <td><#if ai.inventory.order!false><#if ai.inventory.sendTo == "EMAIL">${ai.inventory.recipientEmail}<#else>${(ai.inventory.recipient.nameLF)!}</#if></#if></td>
      <td><@step.check name="actionInventory[${i}].selected" value=ai.selected ro=ro/></td>
      <td><@step.check name="actionInventory[${i}].ordered" value=ai.ordered ro=ro/></td>
      <td><#if ai.inventorySent!false>${rc.getMessage("hra_ber.yes")}</#if></td>
    </tr>
    </#list>
  </table>
</#macro>
<@layout.page title=rc.getMessage("hra_ber.workflow_action.INVENTORY_ORDER")>
<@step.header folder action/>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/inventory_order/${folder.id}" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <h2>${rc.getMessage("hra_ber.workflow.on_checklist")}</h2>
  <@rows inventoriesOnChecklist 0/>
  <h2>${rc.getMessage("hra_ber.workflow.not_on_checklist")}</h2>
  <@rows inventoriesNotOnChecklist inventoriesOnChecklist?size/>
  <@step.buttons action ro/>
</form>
</@layout.page>
