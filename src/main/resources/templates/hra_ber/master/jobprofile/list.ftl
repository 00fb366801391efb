<#import "/hra_ber/master/common.ftl" as m>
<@m.titledList "jobprofile" HRA_BER_JOBPROFILE_FILTER/>
