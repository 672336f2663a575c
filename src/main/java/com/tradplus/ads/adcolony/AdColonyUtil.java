/*
 * Translates consent flags from the ad request's local extras map into AdColonyAppOptions privacy
 * settings for GDPR, CCPA and COPPA. A null or empty map leaves the options unchanged.
 */
package com.tradplus.ads.adcolony;

import android.util.Log;

import com.adcolony.sdk.AdColonyAppOptions;

import java.util.Map;

public class AdColonyUtil {

    /**
     * Description: adColony GDPR、CCPA、COPPA 设置
     * key gdpr_consent 取值0或1，为0时要求GDPR
     * key isue true或false，是否属于欧盟用户。
     */
    public static void suportGDPR(Map<String,Object> localExtras, AdColonyAppOptions options) {
        if (localExtras != null && localExtras.size() > 0){
            boolean gdpr = false;
            // GDPR is set only when both keys exist; isue is read and logged but does not affect
            // the options.
            if(localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")){
                gdpr = (((Integer) localExtras.get("gdpr_consent")).intValue() == 0);
                boolean isUe = (((Boolean) localExtras.get("isue")).booleanValue());
                Log.i("adcolony gdpr", "suportGDPR: " + gdpr + ":isUe:" +
                        isUe);

                // gdpr_consent 0 marks GDPR as required with consent string "1". Any other value,
                // such as 1, marks it not required with "0".
                if(gdpr){
                    //gdpr_consent: 0
                    options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR,true);
                    options.setPrivacyConsentString(AdColonyAppOptions.GDPR,"1");
                }else{
                    //gdpr_consent: 1
                    options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR,false);
                    options.setPrivacyConsentString(AdColonyAppOptions.GDPR,"0");
                }
            }
            Log.i("adcolony privacy","suportGDPR ccpa: " + localExtras.get("CCPA") + ":COPPA:" + localExtras.get("COPPA"));
            // CCPA mapped to false marks the framework as required with consent "1". An absent key
            // or true gives not required with "0".
            if(localExtras.containsKey("CCPA") && !((Boolean)localExtras.get("CCPA"))){
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true);
                options.setPrivacyConsentString(AdColonyAppOptions.CCPA, "1");
            }else{
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, false);
                options.setPrivacyConsentString(AdColonyAppOptions.CCPA, "0");
            }
            // COPPA is required only when the key is present and true; otherwise it is explicitly
            // turned off.
            if(localExtras.containsKey("COPPA") && ((Boolean)localExtras.get("COPPA"))){
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, true);
            }else{
                options.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, false);
            }
        }
    }

}
