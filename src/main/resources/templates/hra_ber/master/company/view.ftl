<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.company") + " - " + rc.getMessage("hra_ber.view")>
<table>
  <@m.titleRows company/>
</table>
<p><a href="${rc.contextPath}/hra_ber/master/company/${company.id}/edit">${rc.getMessage("hra_ber.edit")}</a>
  <a href="${rc.contextPath}/hra_ber/master/company/list">${rc.getMessage("hra_ber.back")}</a></p>
</@layout.page>
