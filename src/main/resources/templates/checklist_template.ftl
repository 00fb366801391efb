<#-- The checklist PDF of a folder (well-formed XHTML for the PDF renderer); model of WorkflowServiceImpl.prepareChecklistDocumentModel. -->
<html xmlns="http://www.w3.org/1999/xhtml">
<head><title>${filename}</title></head>
<body>
<h1>${checklistType}: ${folder.lastName} ${folder.firstName}</h1>
<h2>${labels["hra_ber.checklist_content"]}</h2>
<table>
  <tr><th>${labels["hra_ber.document.name"]}</th><th>${labels["hra_ber.document.note"]}</th><th>${labels["hra_ber.language"]}</th></tr>
  <#list leftWithDocuments + rightWithDocuments as c>
  <tr><th colspan="3">${c.title}</th></tr>
  <#list c.documents as d><#list documentChecks?values as dc><#if dc.document.id == d.id>
  <tr><td>${d.title}</td><td>${d.note}</td><td>${dc.lang}</td></tr>
  </#if></#list></#list>
  </#list>
</table>
<table>
  <tr><th>${labels["hra_ber.inventory"]}</th><th>${labels["hra_ber.inventory.info"]}</th><th>${labels["hra_ber.order_to"]}</th></tr>
  <#list leftWithInventories + rightWithInventories as c>
  <tr><th colspan="3">${c.title}</th></tr>
  <#list c.inventories as inv><#list inventoryChecks?values as ic><#if ic.inventory.id == inv.id>
  <tr><td>${inv.title}</td><td>${ic.comment}</td><td><#if ic.checkRecipient!false>X</#if></td></tr>
  </#if></#list></#list>
  </#list>
</table>
</body>
</html>
