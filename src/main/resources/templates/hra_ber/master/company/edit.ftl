<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.company") + " - " + rc.getMessage("hra_ber.edit")>
<form method="post" action="${rc.contextPath}/hra_ber/master/company/${company.id}/edit">
  <@m.titleInputs company/>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/company/list">${rc.getMessage("hra_ber.back")}</a>
</form>
</@layout.page>
