<#import "/host/layout.ftl" as layout>
<#-- Step 2 of the checklist wizard: the documents with their language and the inventory with "check recipient";
     the script posts them as documentChecksJSON and inventoryChecksJSON, with every field of step 1 again. -->
<@layout.page title=rc.getMessage("hra_ber.menu.master.checklist") + " - " + rc.getMessage("hra_ber.step", [2])>
<p>${rc.getMessage("hra_ber.checklist.code")}: ${checklist.code} |
  ${rc.getMessage("hra_ber.checklist_type")}: <#if checklist.checklistType??>${rc.getMessage(checklist.checklistType.label)}</#if></p>
<form id="checklist-step2" method="post" action="${rc.contextPath}/hra_ber/master/checklist/step2" data-json>
  <input type="hidden" name="id" value="${checklist.id}">
  <input type="hidden" name="code" value="${checklist.code}">
  <input type="hidden" name="checklistType" value="${(checklist.checklistType.name())!}">
  <input type="hidden" name="checklistAllocationsJSON" value="${checklist.checklistAllocationsJSON}">
  <h2>${rc.getMessage("hra_ber.menu.master.document")}</h2>
  <table>
    <tr><th>${rc.getMessage("category")}</th><th>${rc.getMessage("hra_ber.document")}</th><th>${rc.getMessage("hra_ber.language")}</th></tr>
    <#list categoriesWithDocuments as c><#list c.documents as d>
      <#assign check = ""><#list documentChecks?values as x><#if x.document?? && x.document.id == d.id><#assign check = x></#if></#list>
      <tr class="document-check" data-id="${d.id}"><td>${c.title}</td>
        <td><label><input type="checkbox" class="checked"<#if check?has_content> checked</#if><#if readonly> disabled</#if>> ${d.title}</label></td>
        <td><select class="lang"<#if readonly> disabled</#if>><option value=""></option>
          <#list languages as l><#assign code = entity("bps.module.hra_ber.model.master.Language", l.id).iso2Code>
            <option value="${code}"<#if check?has_content && check.lang == code> selected</#if>>${l.label}</option></#list>
        </select></td></tr>
    </#list></#list>
  </table>
  <h2>${rc.getMessage("hra_ber.menu.master.inventory")}</h2>
  <table>
    <tr><th>${rc.getMessage("category")}</th><th>${rc.getMessage("hra_ber.inventory")}</th><th>${rc.getMessage("hra_ber.check_recipient")}</th></tr>
    <#list categoriesWithInventories as c><#list c.inventories as i>
      <#assign check = ""><#list inventoryChecks?values as x><#if x.inventory?? && x.inventory.id == i.id><#assign check = x></#if></#list>
      <tr class="inventory-check" data-id="${i.id}"><td>${c.title}</td>
        <td><label><input type="checkbox" class="checked"<#if check?has_content> checked</#if><#if readonly> disabled</#if>> ${i.title}</label></td>
        <td><input type="checkbox" class="recipient"<#if check?has_content && check.checkRecipient?? && check.checkRecipient> checked</#if><#if readonly> disabled</#if>></td></tr>
    </#list></#list>
  </table>
  <p><a href="${rc.contextPath}/hra_ber/master/checklist/step1">${rc.getMessage("hra_ber.back")}</a>
  <#if !readonly><button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button></#if>
  <a href="${rc.contextPath}/hra_ber/master/checklist/list">${rc.getMessage("hra_ber.list")}</a></p>
</form>
<#if !readonly>
<script>
  (function () {
    var form = document.getElementById('checklist-step2');
    // [{"document":{"id":..},"lang":".."}] and [{"inventory":{"id":..},"checkRecipient":true|false}] of the ticked rows.
    form.onbeforejson = function (data) {
      var documents = [], inventory = [];
      form.querySelectorAll('tr.document-check').forEach(function (row) {
        if (row.querySelector('.checked').checked) {
          documents.push({document: {id: row.getAttribute('data-id')}, lang: row.querySelector('.lang').value || null});
        }
      });
      form.querySelectorAll('tr.inventory-check').forEach(function (row) {
        if (row.querySelector('.checked').checked) {
          inventory.push({inventory: {id: row.getAttribute('data-id')}, checkRecipient: row.querySelector('.recipient').checked});
        }
      });
      data.set('documentChecksJSON', JSON.stringify(documents));
      data.set('inventoryChecksJSON', JSON.stringify(inventory));
    };
  })();
</script>
</#if>
</@layout.page>
