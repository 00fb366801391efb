<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<#assign filter = HRA_BER_CATEGORY_FILTER>
<@layout.page title=rc.getMessage("hra_ber.menu.master.category")>
<form method="get" action="${rc.contextPath}/hra_ber/master/category/list">
  <label>${rc.getMessage("title")} <input name="title" value="${filter.title}"></label>
  <label>${rc.getMessage("allocation")} <select name="allocation"><option value=""></option>
    <#list allocations as a><option value="${a.id}"<#if filter.allocation?? && filter.allocation.name() == a.id> selected</#if>>${a.label}</option></#list>
  </select></label>
  <button type="submit">${rc.getMessage("hra_ber.filter")}</button>
  <a href="${rc.contextPath}/hra_ber/master/category/list?reset">${rc.getMessage("hra_ber.reset")}</a>
</form>
<p><a href="${rc.contextPath}/hra_ber/master/category/add">${rc.getMessage("hra_ber.add")}</a></p>
<table>
  <tr><th><a href="?sort=title">${rc.getMessage("title")}</a></th>
    <th><a href="?sort=allocation">${rc.getMessage("allocation")}</a></th><th>${rc.getMessage("hra_ber.actions")}</th></tr>
  <#list table.rows as row>
  <tr><td>${row.title}</td><td><#if row.allocation??>${rc.getMessage(row.allocation.label)}</#if></td>
    <td><@m.rowActions "category" row.id/></td></tr>
  </#list>
</table>
<@layout.pager table/>
</@layout.page>
