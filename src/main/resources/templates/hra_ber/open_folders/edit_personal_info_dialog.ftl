<#import "/hra_ber/open_folders/forms.ftl" as f>
<@f.updateDialog folder "PI">
  <@f.personalFields folder/>
</@f.updateDialog>
