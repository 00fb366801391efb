<#import "/hra_ber/open_folders/forms.ftl" as f>
<@f.updateDialog folder "EI">
  <@f.entryFields folder/>
</@f.updateDialog>
