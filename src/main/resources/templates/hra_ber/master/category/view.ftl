<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.category") + " - " + rc.getMessage("hra_ber.view")>
<table>
  <@m.titleRows category/>
  <tr><th>${rc.getMessage("allocation")}</th><td><#if category.allocation??>${rc.getMessage(category.allocation.label)}</#if></td></tr>
</table>
<p><a href="${rc.contextPath}/hra_ber/master/category/${category.id}/edit">${rc.getMessage("hra_ber.edit")}</a>
  <a href="${rc.contextPath}/hra_ber/master/category/list">${rc.getMessage("hra_ber.back")}</a></p>
</@layout.page>
