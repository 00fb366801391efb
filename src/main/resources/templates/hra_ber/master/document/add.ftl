<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/master/common.ftl" as m>
<#include "/hra_ber/master/document/form.ftl">
<@layout.page title=rc.getMessage("hra_ber.menu.master.document") + " - " + rc.getMessage("hra_ber.add")>
<form method="post" action="${rc.contextPath}/hra_ber/master/document/add" enctype="multipart/form-data" data-json>
  <@fields document/>
</form>
</@layout.page>
