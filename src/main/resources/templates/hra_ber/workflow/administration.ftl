<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/workflow/step.ftl" as step>
<#assign ro = (viewonly!false) || action.status != "ACTIVE">
<@layout.page title=rc.getMessage("hra_ber.workflow_action.ADMINISTRATION")>
<@step.header folder action/>
<form method="post" action="${rc.contextPath}/hra_ber/open_folders/administration/${folder.id}" data-json>
  <input type="hidden" name="id" value="${action.id}">
  <p><@step.check name="ahv" value=action.ahv ro=ro label=rc.getMessage("hra_ber.workflow.ahv")/></p>
  <p><@step.check name="pk" value=action.pk ro=ro label=rc.getMessage("hra_ber.workflow.pk")/></p>
  <p><@step.check name="fak" value=action.fak ro=ro label=rc.getMessage("hra_ber.workflow.fak")/></p>
  <p><@step.check name="news" value=action.news ro=ro label=rc.getMessage("hra_ber.workflow.news")/></p>
  <p><@step.check name="topbau" value=action.topbau ro=ro label=rc.getMessage("hra_ber.workflow.topbau")/>
     <@step.check name="topbauNo" value=action.topbauNo ro=ro label=rc.getMessage("hra_ber.workflow.topbau_no")/></p>
  <h2>${rc.getMessage("hra_ber.workflow_action.INVENTORY_CONFIRMATION")}</h2>
  <ul>
  <#list folder.actions as a><#if a.type == "INVENTORY_CONFIRMATION">
    <li>${(a.assignedTo.nameLF)!}: ${rc.getMessage("hra_ber.workflow.status." + a.status)}</li>
  </#if></#list>
  </ul>
  <@step.buttons action ro/>
</form>
</@layout.page>
