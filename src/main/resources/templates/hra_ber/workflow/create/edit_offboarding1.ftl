<#import "/host/layout.ftl" as layout>
<#import "/hra_ber/open_folders/forms.ftl" as forms>
<#assign langId = (folder.language.id?c)!"">
<@layout.page title=rc.getMessage("hra_ber.process.OFFBOARDING") + " - 1/2">
<form method="post" action="${rc.contextPath}/hra_ber/open_folders" data-json>
  <input type="hidden" name="id" value="${folder.id}">
  <fieldset><legend>${rc.getMessage("hra_ber.import_from_epd")}</legend>
    <label>${rc.getMessage("hra_ber.employee")}
      <select name="employee" data-hint="users.json">
        <option value=""></option>
        <#if folder.employee??><option value="${folder.employee.id}" selected>${folder.employee.nameLF}</option></#if>
      </select></label>
    <button type="button" id="import-epd">${rc.getMessage("hra_ber.import")}</button>
  </fieldset>
  <fieldset><legend>${rc.getMessage("hra_ber.personal_information")}</legend>
    <label>${rc.getMessage("title")} <input name="title" value="${folder.title}"></label>
    <label>${rc.getMessage("hra_ber.first_name")} <input name="firstName" value="${folder.firstName}"></label>
    <label>${rc.getMessage("hra_ber.last_name")} <input name="lastName" value="${folder.lastName}"></label>
    <label>${rc.getMessage("hra_ber.gender")} <select name="gender"><option value=""></option>
      <#list GENDERS as g><option value="${g.id}"<#if "${folder.gender}" == g.id> selected</#if>>${g.label}</option></#list></select></label>
    <label>${rc.getMessage("hra_ber.birthday")} <input type="date" name="birthday" value="${(folder.birthday?string('yyyy-MM-dd'))!}"></label>
    <label>${rc.getMessage("hra_ber.language")} <select name="language"><option value=""></option>
      <#list LANGUAGES as l><option value="${l.id}"<#if l.id == langId> selected</#if>>${l.label}</option></#list></select></label>
    <label>${rc.getMessage("hra_ber.street")} <input name="street" value="${folder.street}"></label>
    <label>${rc.getMessage("hra_ber.no")} <input name="number" value="${folder.number}"></label>
    <label>${rc.getMessage("hra_ber.zip")} <input name="zip" value="${folder.zip}"></label>
    <label>${rc.getMessage("hra_ber.place")} <input name="place" value="${folder.place}"></label>
  </fieldset>
  <fieldset><legend>${rc.getMessage("hra_ber.job_information")}</legend>
    <label>${rc.getMessage("hra_ber.company")} <select name="company" data-hint="companies.json">
      <option value=""></option><#if folder.company??><option value="${folder.company.id}" selected>${folder.company.title}</option></#if></select></label>
    <label>${rc.getMessage("hra_ber.jobprofile")} <select name="jobProfile" data-hint="job_profiles.json">
      <option value=""></option><#if folder.jobProfile??><option value="${folder.jobProfile.id}" selected>${folder.jobProfile.title}</option></#if></select></label>
    <label>${rc.getMessage("hra_ber.seniority")} <select name="seniority" data-hint="seniorities.json">
      <option value=""></option><#if folder.seniority??><option value="${folder.seniority.id}" selected>${folder.seniority.title}</option></#if></select></label>
    <label>${rc.getMessage("hra_ber.personal_number")} <input name="personalNumber" value="${folder.personalNumber}"></label>
    <label>${rc.getMessage("hra_ber.entry_date")} <input type="date" name="entryDate" value="${(folder.entryDate?string('yyyy-MM-dd'))!}"></label>
    <label>${rc.getMessage("hra_ber.function")} <input name="function" value="${folder.function}"></label>
  </fieldset>
  <fieldset><legend>${rc.getMessage("hra_ber.departure_information")}</legend>
    <label>${rc.getMessage("hra_ber.departure_date")} <input type="date" name="departureDate" value="${(folder.departureDate?string('yyyy-MM-dd'))!}"></label>
    <label>${rc.getMessage("hra_ber.last_working_date")} <input type="date" name="lastWorkingDate" value="${(folder.lastWorkingDate?string('yyyy-MM-dd'))!}"></label>
    <label>${rc.getMessage("hra_ber.departure_adviser")} <input name="departureAdviser" value="${folder.departureAdviser}"></label>
    <label>${rc.getMessage("hra_ber.vacation_balance")} <input name="vocationBalance" value="${folder.vocationBalance}"></label>
    <label>${rc.getMessage("hra_ber.flextime")} <input name="flextime" value="${folder.flextime}"></label>
  </fieldset>
  <fieldset><legend>${rc.getMessage("hra_ber.salary_information")}</legend>
    <#list ["monthlySalaryDepartureMonth", "holidayPayout", "overtimePayout", "holidayCompensation", "closeDayCompensation", "thirteenthMonthlyWage"] as f>
    <label>${rc.getMessage("hra_ber.folder." + f)} <input name="${f}" value="${folder[f]}"></label>
    </#list>
  </fieldset>
  <button type="submit" name="saveOffboarding1">${rc.getMessage("hra_ber.save")}</button>
  <button type="submit" name="nextOffboarding">${rc.getMessage("hra_ber.next")}</button>
  <a href="${rc.contextPath}/hra_ber/open_folders/list">${rc.getMessage("hra_ber.back")}</a>
</form>
<script>
document.getElementById('import-epd').onclick = function () {
  var form = this.form, id = form.elements.employee.value;
  if (!id) return;
  fetch('${rc.contextPath}/hra_ber/open_folders/employee_info.json?employeeId=' + id).then(function (r) { return r.json(); }).then(function (f) {
    ['title', 'firstName', 'lastName', 'gender', 'street', 'number', 'zip', 'place', 'personalNumber', 'function'].forEach(function (k) {
      if (f[k] != null) form.elements[k].value = f[k];
    });
    ['birthday', 'entryDate'].forEach(function (k) {
      if (f[k] == null) return;
      var d = new Date(f[k]), p = function (n) { return (n < 10 ? '0' : '') + n; };
      form.elements[k].value = typeof f[k] === 'string' && f[k].length === 10 ? f[k] : d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate());
    });
  });
};
</script>
<@forms.pickerScript/>
</@layout.page>
