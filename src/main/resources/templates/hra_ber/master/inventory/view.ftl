<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.inventory") + " - " + rc.getMessage("hra_ber.view")>
<table>
  <@m.titleRows inventory/>
  <tr><th>${rc.getMessage("category")}</th><td>${(inventory.category.title)!}</td></tr>
  <tr><th>${rc.getMessage("note")}</th><td>${inventory.note}</td></tr>
  <tr><th>${rc.getMessage("checklistTypes")}</th><td><#list inventory.checklistTypes as t>${rc.getMessage(t.label)}<#sep>, </#list></td></tr>
  <tr><th>${rc.getMessage("order")}</th><td><#if inventory.order?? && inventory.order>${rc.getMessage("hra_ber.yes")}</#if></td></tr>
  <tr><th>${rc.getMessage("sendTo")}</th><td><#if inventory.sendTo??>${rc.getMessage("hra_ber.send_to." + inventory.sendTo.name())}</#if></td></tr>
  <tr><th>${rc.getMessage("recipient")}</th><td>${(inventory.recipient.nameLF)!}</td></tr>
  <tr><th>${rc.getMessage("recipientEmail")}</th><td>${inventory.recipientEmail}</td></tr>
  <tr><th>${rc.getMessage("emailMessage")}</th><td>${inventory.emailMessage}</td></tr>
</table>
<p><a href="${rc.contextPath}/hra_ber/master/inventory/${inventory.id}/edit">${rc.getMessage("hra_ber.edit")}</a>
  <a href="${rc.contextPath}/hra_ber/master/inventory/list">${rc.getMessage("hra_ber.back")}</a></p>
</@layout.page>
