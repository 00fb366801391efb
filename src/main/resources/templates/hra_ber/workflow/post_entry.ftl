<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/step.ftl" as step>
<#assign ro = (viewonly!false) || action.status != "ACTIVE">
<@layout.page title=rc.getMessage("hra_ber.workflow_action.POST_ENTRY")>
<@step.header folder action/>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/post_entry/${folder.id}" enctype="multipart/form-data" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <p><@step.check name="photo" value=action.photo ro=ro label=rc.getMessage("hra_ber.workflow.photo")/></p>
  <p><label>${rc.getMessage("hra_ber.workflow.transfer_to")}
    <select name="transferToEPDUser" id="transfer-user"<#if ro> disabled</#if>>
      <option value=""></option>
      <#if action.transferToEPDUser??><option value="${action.transferToEPDUser.id}" selected>${action.transferToEPDUser.nameLF}</option></#if>
    </select></label>
  <#if !ro>
    <input type="search" id="transfer-term" placeholder="${rc.getMessage("hra_ber.workflow.search_employee")}">
    <button type="button" id="transfer-search">${rc.getMessage("hra_ber.workflow.search")}</button>
    <script>
      document.getElementById('transfer-search').onclick = function () {
        var term = document.getElementById('transfer-term').value;
        fetch('${rc.contextPath}/hra_ber/hint/users.json?term=' + encodeURIComponent(term))
          .then(function (r) { return r.json(); })
          .then(function (users) {
            var select = document.getElementById('transfer-user');
            select.innerHTML = '<option value=""></option>';
            users.forEach(function (u) { select.add(new Option(u.label, u.id)); });
          });
      };
    </script>
  </#if></p>
  <@step.uploads action ro/>
  <@step.buttons action ro/>
</form>
</@layout.page>
