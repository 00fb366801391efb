<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.process.OFFBOARDING") + " - " + rc.getMessage("hra_ber.view")>
<p>${folder.lastName} ${folder.firstName}</p>
<h2>${rc.getMessage("hra_ber.documents")}</h2>
<table>
  <tr><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th></tr>
  <#list categoriesWithDocuments as c>
  <#list c.documents as d><#list documentChecks?values as dc><#if dc.document.id == d.id>
  <tr><td>${c.title}: ${d.title}</td><td>${dc.lang}</td></tr>
  </#if></#list></#list>
  </#list>
</table>
<h2>${rc.getMessage("hra_ber.inventory")}</h2>
<table>
  <tr><th>${rc.getMessage("hra_ber.inventory")}</th><th>${rc.getMessage("hra_ber.order_to")}</th></tr>
  <#list categoriesWithInventories as c>
  <#list c.inventories as inv><#list inventoryChecks?values as ic><#if ic.inventory.id == inv.id>
  <tr><td>${c.title}: ${inv.title}</td><td><#if ic.checkRecipient>${rc.getMessage("hra_ber.yes")}</#if></td></tr>
  </#if></#list></#list>
  </#list>
</table>
<p><a href="${rc.contextPath}/hra_ber/open_folders/${folder.id}/offboarding/view1">${rc.getMessage("hra_ber.back")}</a>
  <a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.list")}</a></p>
</@layout.page>
