<#import "/host/layout.ftl" as layout>
<#assign filter = HRA_BER_CHECKLIST_FILTER>
<#macro options items selected><option value=""></option>
  <#list items as i><option value="${i.id}"<#if selected?? && selected?has_content && selected == i.id> selected</#if>>${i.label}</option></#list>
</#macro>
<@layout.page title=rc.getMessage("hra_ber.menu.master.checklist")>
<form method="get" action="${rc.contextPath}/hra_ber/master/checklist/list">
  <label>${rc.getMessage("hra_ber.checklist.code")} <input name="code" value="${filter.code}"></label>
  <label>${rc.getMessage("hra_ber.checklist_type")} <select name="checklistType"><@options items=checklistTypes selected=(filter.checklistType.name())!""/></select></label>
  <label>${rc.getMessage("hra_ber.company")} <select name="company"><@options items=companies selected=(filter.company.id?c)!""/></select></label>
  <label>${rc.getMessage("hra_ber.jobprofile")} <select name="jobProfile"><@options items=jobprofiles selected=(filter.jobProfile.id?c)!""/></select></label>
  <label>${rc.getMessage("hra_ber.seniority")} <select name="seniority"><@options items=seniorities selected=(filter.seniority.id?c)!""/></select></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/master/checklist/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<p><a href="${rc.contextPath}/hra_ber/master/checklist/add">${rc.getMessage("hra_ber.add")}</a></p>
<table>
  <tr><th><a href="?sort=code">${rc.getMessage("hra_ber.checklist.code")}</a></th>
    <th><a href="?sort=checklistType">${rc.getMessage("hra_ber.checklist_type")}</a></th>
    <th>${rc.getMessage("hra_ber.allocations")}</th><th>${rc.getMessage("hra_ber.actions")}</th></tr>
  <#list table.rows as row>
  <tr><td>${row.code}</td><td><#if row.checklistType??>${rc.getMessage(row.checklistType.label)}</#if></td>
    <td><#list row.checklistAllocations as a>${(a.company.title)!} / ${(a.jobProfile.title)!} / ${(a.seniority.title)!}<#sep><br></#list></td>
    <td><a href="${rc.contextPath}/hra_ber/master/checklist/${row.id}/view">${rc.getMessage("hra_ber.view")}</a>
      <a href="${rc.contextPath}/hra_ber/master/checklist/${row.id}/edit">${rc.getMessage("hra_ber.edit")}</a>
      <form method="post" action="${rc.contextPath}/hra_ber/master/checklist/${row.id}/delete" style="display:inline">
        <button type="submit">${rc.getMessage("hra_ber.delete")}</button></form></td></tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
