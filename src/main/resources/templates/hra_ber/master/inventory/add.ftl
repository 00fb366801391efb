<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<#include "/hra_ber/master/inventory/form.ftl">
<@layout.page title=rc.getMessage("hra_ber.menu.master.inventory") + " - " + rc.getMessage("hra_ber.add")>
<form method="post" action="${rc.contextPath}/hra_ber/master/inventory/add">
  <@fields inventory/>
</form>
</@layout.page>
