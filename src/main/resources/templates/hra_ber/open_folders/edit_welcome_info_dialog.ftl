<#import "/hra_ber/open_folders/forms.ftl" as f>
<@f.updateDialog folder "WI">
  <@f.welcomeFields folder/>
</@f.updateDialog>
