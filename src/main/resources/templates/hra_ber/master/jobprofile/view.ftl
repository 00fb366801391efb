<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.jobprofile") + " - " + rc.getMessage("hra_ber.view")>
<table>
  <@m.titleRows jobProfile/>
</table>
<p><a href="${rc.contextPath}/hra_ber/master/jobprofile/${jobProfile.id}/edit">${rc.getMessage("hra_ber.edit")}</a>
  <a href="${rc.contextPath}/hra_ber/master/jobprofile/list">${rc.getMessage("hra_ber.back")}</a></p>
</@layout.page>
