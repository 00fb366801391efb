<#-- Stand-in host platform: the page of an error the module reports. -->
<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("host.error")>
<p class="error" id="error-message">${message}</p>
</@layout.page>
