<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("hra_ber.fix_open_actions")>
<p>${rc.getMessage("hra_ber.fix_open_actions.done")}</p>
<p><a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.menu.open_folders")}</a></p>
</@layout.page>
