<#-- The fields of the add and edit forms. -->
<#macro fields inventory>
  <@m.titleInputs inventory/>
  <p><label>${rc.getMessage("category")} <select name="category"><option value=""></option>
    <#list categories as c><option value="${c.id}"<#if inventory.category?? && inventory.category.id == c.id> selected</#if>>${c.title}</option></#list>
  </select></label></p>
  <p><label>${rc.getMessage("note")} <input name="note" value="${inventory.note}"></label></p>
  <p>${rc.getMessage("checklistTypes")}:
    <#list checklistTypes as t><label><input type="checkbox" name="checklistTypes" value="${t.id}"<#list inventory.checklistTypes as c><#if c.name() == t.id> checked</#if></#list>> ${t.label}</label></#list></p>
  <p><label><input type="checkbox" name="order" value="true"<#if inventory.order?? && inventory.order> checked</#if>> ${rc.getMessage("order")}</label></p>
  <p>${rc.getMessage("sendTo")}:
    <label><input type="radio" name="sendTo" value="BPS_USER"<#if !inventory.sendTo?? || inventory.sendTo.name() == "BPS_USER"> checked</#if>> ${rc.getMessage("hra_ber.send_to.BPS_USER")}</label>
    <label><input type="radio" name="sendTo" value="EMAIL"<#if inventory.sendTo?? && inventory.sendTo.name() == "EMAIL"> checked</#if>> ${rc.getMessage("hra_ber.send_to.EMAIL")}</label></p>
  <p><label>${rc.getMessage("recipient")} <select name="recipient"><option value=""></option>
    <#list users as u><option value="${u.id}"<#if inventory.recipient?? && inventory.recipient.id?c == u.id> selected</#if>>${u.label}</option></#list>
  </select></label></p>
  <p><label>${rc.getMessage("recipientEmail")} <input name="recipientEmail" value="${inventory.recipientEmail}"></label></p>
  <p><label>${rc.getMessage("emailMessage")}<br><textarea name="emailMessage" rows="6" cols="80">${inventory.emailMessage}</textarea></label></p>
  <#if placeholders??><p>${rc.getMessage("hra_ber.placeholders")}: <#list placeholders as p><code>${p}</code><#sep> </#list></p></#if>
  <button type="submit" name="save">${rc.getMessage("hra_ber.save")}</button>
  <a href="${rc.contextPath}/hra_ber/master/inventory/list">${rc.getMessage("hra_ber.back")}</a>
</#macro>
