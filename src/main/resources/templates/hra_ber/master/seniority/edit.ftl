<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.seniority") + " - " + rc.getMessage("hra_ber.edit")>
<form method="post" action="${rc.contextPath}/hra_ber/master/seniority/${seniority.id}/edit">
  <@m.titleInputs seniority/>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/seniority/list">${rc.getMessage("hra_ber.back")}</a>
</form>
</@layout.page>
