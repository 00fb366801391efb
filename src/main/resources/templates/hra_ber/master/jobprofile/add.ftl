<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<@layout.page title=rc.getMessage("hra_ber.menu.master.jobprofile") + " - " + rc.getMessage("hra_ber.add")>
<form method="post" action="${rc.contextPath}/hra_ber/master/jobprofile/add">
  <@m.titleInputs jobProfile/>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/jobprofile/list">${rc.getMessage("hra_ber.back")}</a>
</form>
</@layout.page>
