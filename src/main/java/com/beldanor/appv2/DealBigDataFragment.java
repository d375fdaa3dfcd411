/*
 * Shows deal statistics for an area from a serializable DealOfferStat passed in the fragment
 * arguments under "bigDataArgs". onCreate copies the cityId and livingAreaId arguments into
 * params, and onCreateView inflates the layout and fills one TextView per statistic. Amounts and
 * prices are scaled by 0.0001 and shown with at most two decimals, and building names that are
 * missing are shown blank.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.appv2.model.DealOfferStat;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class DealBigDataFragment extends Fragment {
    /**
     * Holds the cityId and livingAreaId values that onCreate copies from the arguments.
     */
    private Map<String, String> params = new HashMap<>();

    public void onCreate(Bundle savedInstanceState) {
        // Needs arguments to have been set before the fragment is created; if getArguments()
        // returns null, this line throws.
        String cityId = this.getArguments().getString("cityId");
        String livingAreaId = this.getArguments().getString("livingAreaId");
        this.params.put("cityId", cityId);
        this.params.put("livingAreaId", livingAreaId);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deal_big_data, container, false);
        DealOfferStat dealOfferStat = (DealOfferStat) this.getArguments().getSerializable("bigDataArgs");
        // With no statistics object, the layout's own default texts stay in place.
        if (dealOfferStat != null) {
            // "#.##" rounds to two decimals and drops trailing zeros: a dealAmount of 1234567
            // becomes 123.4567 and shows as "123.46", while 50000 shows as "5".
            DecimalFormat df = new DecimalFormat("#.##");
            // The deal count is shown as it is, without the 0.0001 scaling used for the money
            // values.
            int dealQty = dealOfferStat.getDealQty();
            ((TextView) v.findViewById(R.id.dealQty)).setText(dealQty + "");
            long dealAmount = dealOfferStat.getDealAmount();
            ((TextView) v.findViewById(R.id.dealAmount)).setText(df.format(dealAmount * 0.0001) + "");
            long dealAvgPrice = dealOfferStat.getDealAvgPrice();
            ((TextView) v.findViewById(R.id.dealAvgPrice)).setText(df.format(dealAvgPrice * 0.0001) + "");
            long maxDealPrice = dealOfferStat.getMaxDealPrice();
            String maxDealBuildingName = dealOfferStat.getMaxDealBuildingName();
            // The literal text "null" is treated like null or empty, so an absent name shows as
            // blank instead of the word "null"; the mid and min names below follow the same rule.
            if (maxDealBuildingName == null || maxDealBuildingName.equals("null") || maxDealBuildingName.equals("")) {
                maxDealBuildingName = "";
            }

            ((TextView) v.findViewById(R.id.maxDealPrice)).setText(df.format(maxDealPrice * 0.0001) + "");
            ((TextView) v.findViewById(R.id.maxDealBuildingName)).setText(maxDealBuildingName + "");
            long midDealPrice = dealOfferStat.getMidDealPrice();
            String midDealBuildingName = dealOfferStat.getMidDealBuildingName();
            if (midDealBuildingName == null || midDealBuildingName.equals("null") || midDealBuildingName.equals("")) {
                midDealBuildingName = "";
            }

            ((TextView) v.findViewById(R.id.midDealPrice)).setText(df.format(midDealPrice * 0.0001) + "");
            ((TextView) v.findViewById(R.id.midDealBuildingName)).setText(midDealBuildingName + "");
            long minDealPrice = dealOfferStat.getMinDealPrice();
            String minDealBuildingName = dealOfferStat.getMinDealBuildingName();
            if (minDealBuildingName == null || minDealBuildingName.equals("null") || minDealBuildingName.equals("")) {
                minDealBuildingName = "";
            }

            ((TextView) v.findViewById(R.id.minDealPrice)).setText(df.format(minDealPrice * 0.0001) + "");
            ((TextView) v.findViewById(R.id.minDealBuildingName)).setText(minDealBuildingName + "");
        }

        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
