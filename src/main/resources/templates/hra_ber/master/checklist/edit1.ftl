<#import "/host/layout.ftl" as layout>
<#-- Step 1 of the checklist wizard: code, type and the allocations; the script posts them as checklistAllocationsJSON. -->
<#assign allocations = (checklist.checklistAllocationsJSON?has_content)?then(checklist.checklistAllocationsJSON?eval_json, [])>
<#macro select name items selected><select class="${name}"><option value=""></option>
  <#list items as i><option value="${i.id}"<#if selected == i.id> selected</#if>>${i.label}</option></#list></select>
</#macro>
<#macro row a>
  <tr class="allocation">
    <td><@select name="company" items=companies selected=(a.company.id)!""/></td>
    <td><@select name="jobProfile" items=jobProfiles selected=(a.jobProfile.id)!""/></td>
    <td><@select name="seniority" items=seniorities selected=(a.seniority.id)!""/></td>
    <td><button type="button" onclick="this.closest('tr').remove()">${rc.getMessage("hra_ber.delete")}</button></td>
  </tr>
</#macro>
<@layout.page title=rc.getMessage("hra_ber.menu.master.checklist") + " - " + rc.getMessage("hra_ber.step", [1])>
<form id="checklist-step1" method="post" action="${rc.contextPath}/hra_ber/master/checklist/step1" data-json>
  <input type="hidden" name="id" value="${checklist.id}">
  <p><label>${rc.getMessage("hra_ber.checklist.code")} <input name="code" value="${checklist.code}"<#if readonly> disabled</#if>></label></p>
  <p><label>${rc.getMessage("hra_ber.checklist_type")} <select name="checklistType"<#if readonly> disabled</#if>><option value=""></option>
    <#list checklistTypes as t><option value="${t.id}"<#if checklist.checklistType?? && checklist.checklistType.name() == t.id> selected</#if>>${t.label}</option></#list>
  </select></label></p>
  <h2>${rc.getMessage("hra_ber.allocations")}</h2>
  <table id="allocations">
    <tr><th>${rc.getMessage("hra_ber.company")}</th><th>${rc.getMessage("hra_ber.jobprofile")}</th><th>${rc.getMessage("hra_ber.seniority")}</th><th></th></tr>
    <#if readonly>
      <#list allocations as a><tr><td>${(a.company.title)!}</td><td>${(a.jobProfile.title)!}</td><td>${(a.seniority.title)!}</td><td></td></tr></#list>
    <#else>
      <#list allocations as a><@row a/></#list>
    </#if>
  </table>
  <#if readonly>
    <p><a href="${rc.contextPath}/hra_ber/master/checklist/step2">${rc.getMessage("hra_ber.next")}</a>
      <a href="${rc.contextPath}/hra_ber/master/checklist/list">${rc.getMessage("hra_ber.back")}</a></p>
  <#else>
    <template id="allocation-row"><@row {}/></template>
    <p><button type="button" id="add-allocation">${rc.getMessage("hra_ber.add_allocation")}</button></p>
    <button type="submit" name="next">${rc.getMessage("hra_ber.next")}</button>
    <a href="${rc.contextPath}/hra_ber/master/checklist/list">${rc.getMessage("hra_ber.back")}</a>
  </#if>
</form>
<#if !readonly>
<script>
  (function () {
    var form = document.getElementById('checklist-step1');
    var table = document.getElementById('allocations');
    document.getElementById('add-allocation').onclick = function () {
      table.tBodies[0].appendChild(document.getElementById('allocation-row').content.cloneNode(true));
    };
    if (!table.querySelector('tr.allocation')) document.getElementById('add-allocation').onclick();
    // Each row with a choice becomes {"company":{"id":..},"jobProfile":{"id":..},"seniority":{"id":..}}.
    form.onbeforejson = function (data) {
      var list = [];
      table.querySelectorAll('tr.allocation').forEach(function (row) {
        var allocation = {};
        ['company', 'jobProfile', 'seniority'].forEach(function (key) {
          var value = row.querySelector('select.' + key).value;
          if (value) allocation[key] = {id: value};
        });
        if (Object.keys(allocation).length) list.push(allocation);
      });
      data.set('checklistAllocationsJSON', JSON.stringify(list));
    };
  })();
</script>
</#if>
</@layout.page>
