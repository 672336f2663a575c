package google.billing;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;

import java.util.List;

/**
 * Answer of a product query: the details found and their JSON list, or why none were found.
 */
public interface SearchProduct {
    /**
     * Called when products were found; otherwise onFailed carries the reason.
     */
    void onSuccess(List<SkuDetails> skuDetailsList, JSONArray array);

    void onFailed(String error);
}
