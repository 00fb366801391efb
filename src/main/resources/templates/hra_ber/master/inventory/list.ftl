<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<#assign filter = HRA_BER_INVENTORY_FILTER>
<@layout.page title=rc.getMessage("hra_ber.menu.master.inventory")>
<form method="get" action="${rc.contextPath}/hra_ber/master/inventory/list">
  <label>${rc.getMessage("title")} <input name="title" value="${filter.title}"></label>
  <label>${rc.getMessage("category")} <select name="category"><option value=""></option>
    <#list categories as c><option value="${c.id}"<#if filter.category?? && filter.category.id == c.id> selected</#if>>${c.title}</option></#list>
  </select></label>
  <label>${rc.getMessage("checklistTypes")} <select name="checklistType"><option value=""></option>
    <#list checklistTypes as t><option value="${t.id}"<#if filter.checklistType?? && filter.checklistType.name() == t.id> selected</#if>>${t.label}</option></#list>
  </select></label>
  <label><input type="hidden" name="_order" value="on"><input type="checkbox" name="order" value="true"<#if filter.order?? && filter.order> checked</#if>> ${rc.getMessage("order")}</label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/master/inventory/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<p><a href="${rc.contextPath}/hra_ber/master/inventory/add">${rc.getMessage("hra_ber.add")}</a></p>
<table>
  <tr><th><a href="?sort=title">${rc.getMessage("title")}</a></th><th>${rc.getMessage("category")}</th>
    <th>${rc.getMessage("checklistTypes")}</th><th>${rc.getMessage("order")}</th>
    <th>${rc.getMessage("note")}</th><th>${rc.getMessage("hra_ber.actions")}</th></tr>
  <#list table.rows as row>
  <tr><td>${row.title}</td><td>${(row.category.title)!}</td>
    <td><#list row.checklistTypes as t>${rc.getMessage(t.label)}<#sep>, </#list></td>
    <td><#if row.order?? && row.order>${rc.getMessage("hra_ber.yes")}</#if></td><td>${row.note}</td>
    <td><@m.rowActions "inventory" row.id/></td></tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
