<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<#include "/hra_ber/master/category/form.ftl">
<@layout.page title=rc.getMessage("hra_ber.menu.master.category") + " - " + rc.getMessage("hra_ber.edit")>
<form method="post" action="${rc.contextPath}/hra_ber/master/category/${category.id}/edit">
  <@fields category/>
</form>
</@layout.page>
