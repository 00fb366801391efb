<#import "/hra_ber/open_folders/forms.ftl" as f>
<@f.updateDialog folder "MI">
  <@f.probationFields folder/>
</@f.updateDialog>
