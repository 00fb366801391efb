<#-- Stand-in host platform: the start page. -->
<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("host.title")>
<p>${rc.getMessage("host.welcome", [hostUser.nameLF])}</p>
</@layout.page>
