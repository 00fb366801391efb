<#-- Stand-in host platform: the page layout with the signed-in user's menu, flash messages and form errors. -->
<#macro page title="">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title} - ${rc.getMessage("host.title")}</title>
<script src="${rc.contextPath}/host/host.js"></script>
<style>
  nav ul { padding-left: 1em; } .error { color: #b00; } .message { color: #070; }
  table { border-collapse: collapse; } td, th { border: 1px solid #ccc; padding: 2px 6px; }
</style>
</head>
<body data-context="${rc.contextPath}">
<header>
  <strong>${rc.getMessage("host.title")}</strong>
  <#if hostUser??> | ${hostUser.nameLF} | <a href="${rc.contextPath}/logout">${rc.getMessage("host.logout")}</a></#if>
</header>
<nav>
  <ul>
  <#list hostMenu![] as group>
    <#if !group.parentId??>
    <li>${rc.getMessage(group.msgKey)}
      <ul>
      <#list hostMenu as item>
        <#if item.parentId?? && item.parentId == group.id && item.url??>
        <li><a href="${rc.contextPath}/${item.url}" id="menu-${item.id}">${rc.getMessage(item.msgKey)}</a></li>
        </#if>
      </#list>
      </ul>
    </li>
    </#if>
  </#list>
  </ul>
</nav>
<main>
  <h1>${title}</h1>
  <#if flashmessage??><p class="message" id="flashmessage">${flashmessage}</p></#if>
  <#if flasherror??><p class="error" id="flasherror">${flasherror}</p></#if>
  <#list hostErrors![] as e><p class="error">${e}</p></#list>
  <div class="error" id="form-errors"></div>
  <#nested>
</main>
</body>
</html>
</#macro>

<#-- Paging and the total of a list's Table; order links are plain links with ?sort=<key>. -->
<#macro pager table>
  <p>${rc.getMessage("host.total", [table.total])} |
  <#list 1..table.pages as p><#if p == table.page><strong>${p}</strong><#else><a href="?page=${p}">${p}</a></#if> </#list>
  </p>
</#macro>
