<#-- Stand-in host platform: the sign-in page. -->
<#import "/host/layout.ftl" as layout>
<@layout.page title=rc.getMessage("host.login")>
<#if RequestParameters.error??><p class="error">${rc.getMessage("host.login.failed")}</p></#if>
<#if RequestParameters.logout??><p class="message">${rc.getMessage("host.logged_out")}</p></#if>
<form method="post" action="${rc.contextPath}/login">
  <label>${rc.getMessage("host.login.user")} <input name="username" autofocus></label>
  <label>${rc.getMessage("host.login.password")} <input name="password" type="password"></label>
  <button type="submit">${rc.getMessage("host.login")}</button>
</form>
</@layout.page>
