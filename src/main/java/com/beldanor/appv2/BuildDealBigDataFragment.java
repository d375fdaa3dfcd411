/*
 * Shows deal statistics for one building in the fragment_deal_big_data layout, using the
 * DealOfferStat2 passed under "dealOfferBigData" in the fragment arguments. onCreate copies the
 * "cityId" and "livingAreaId" arguments into params. onCreateView inflates the layout, hides the
 * three building-name rows and shows the rooms and area rows for the highest, middle and lowest
 * deal. It then fills in the count, the total, the average and those three price points. A missing
 * number is treated as zero, money values are divided by 10,000 and shown with up to two decimals,
 * and rooms and area are written only when positive.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldanor.appv2.model.DealOfferStat2;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class BuildDealBigDataFragment extends Fragment {


    /**
     * Holds the cityId and livingAreaId arguments under the same key names once onCreate has run.
     */
    private Map<String, String> params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle; a key absent from it puts null into params.
        String cityId = this.getArguments().getString("cityId");
        String livingAreaId = this.getArguments().getString("livingAreaId");

        params.put("cityId", cityId);
        params.put("livingAreaId", livingAreaId);

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_deal_big_data, container, false);

        // These visibility changes run before the null check below, so the same rows are shown or
        // hidden even when no statistics were passed.
        view.findViewById(R.id.maxDealBuildingNameLayout).setVisibility(View.GONE);
        view.findViewById(R.id.midDealBuildingNameLayout).setVisibility(View.GONE);
        view.findViewById(R.id.minDealBuildingNameLayout).setVisibility(View.GONE);

        view.findViewById(R.id.maxDealRoomsLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.maxDealAreaLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.midDealRoomsLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.midDealAreaLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.minDealRoomsLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.minDealAreaLayout).setVisibility(View.VISIBLE);

        // Null when the arguments carry no "dealOfferBigData"; every text view then keeps the text
        // from the layout.
        DealOfferStat2 dealOfferStat2 = (DealOfferStat2) this.getArguments().getSerializable("dealOfferBigData");

        if (dealOfferStat2!=null) {
            // "#.##" prints at most two fraction digits and drops trailing zeros: 15000 * 0.0001
            // prints as 1.5, and 0 prints as 0.
            DecimalFormat df = new DecimalFormat("#.##");
            Integer dealQty = dealOfferStat2.getDealQty();
            // A null count is shown as 0 rather than left blank.
            if (dealQty == null) {
                dealQty = 0;
            }
            ((TextView) view.findViewById(R.id.dealQty)).setText(dealQty + "");

            // Money values are multiplied by 0.0001 in double arithmetic, so 1234567 becomes
            // 123.4567 and is shown as 123.46.
            Long dealAmount = dealOfferStat2.getDealAmount();
            if (dealAmount == null) {
                dealAmount = 0l;
            }
            ((TextView) view.findViewById(R.id.dealAmount)).setText(df.format(dealAmount*0.0001) + "");

            Long dealAvgPrice = dealOfferStat2.getDealAvgPrice();
            if (dealAvgPrice == null) {
                dealAvgPrice = 0l;
            }
            ((TextView) view.findViewById(R.id.dealAvgPrice)).setText(df.format(dealAvgPrice*0.0001) + "");

            // The highest, middle and lowest blocks share one pattern: read price, room count and
            // area, turn nulls into zero, always write the price, and write rooms and area only
            // when above zero.
            Long maxDealPrice = dealOfferStat2.getHighestDealPrice();
            if (maxDealPrice == null) {
                maxDealPrice = 0l;
            }
            Integer maxDealPriceUnit = dealOfferStat2.getHighestDealPriceUnit();
            if (maxDealPriceUnit == null) {
                maxDealPriceUnit = 0;
            }
            Integer maxDealPriceArea = dealOfferStat2.getHighestDealPriceArea();
            if (maxDealPriceArea == null) {
                maxDealPriceArea = 0;
            }

            ((TextView) view.findViewById(R.id.maxDealPrice)).setText(df.format(maxDealPrice*0.0001) + "");
            // A zero or null room count skips setText, so the view keeps its layout text; a count
            // of 3 is shown as 3室.
            if (maxDealPriceUnit > 0) {
                ((TextView) view.findViewById(R.id.maxDealRooms)).setText(maxDealPriceUnit + "室");
            }
            // Area follows the same rule: 89 is shown as 89平, while 0 leaves the layout text.
            if (maxDealPriceArea > 0) {
                ((TextView) view.findViewById(R.id.maxDealArea)).setText(maxDealPriceArea + "平");
            }

            Long midDealPrice = dealOfferStat2.getMidDealPrice();
            if (midDealPrice == null) {
                midDealPrice = 0l;
            }
            Integer midDealPriceUnit = dealOfferStat2.getMidDealPriceUnit();
            if (midDealPriceUnit == null) {
                midDealPriceUnit = 0;
            }
            Integer midDealPriceArea = dealOfferStat2.getMidDealPriceArea();
            if (midDealPriceArea == null) {
                midDealPriceArea = 0;
            }
            ((TextView) view.findViewById(R.id.midDealPrice)).setText(df.format(midDealPrice*0.0001) + "");
            if (midDealPriceUnit > 0) {
                ((TextView) view.findViewById(R.id.midDealRooms)).setText(midDealPriceUnit + "室");
            }
            if (midDealPriceArea > 0) {
                ((TextView) view.findViewById(R.id.midDealArea)).setText(midDealPriceArea + "平");
            }

            Long minDealPrice = dealOfferStat2.getLowestDealPrice();
            if (minDealPrice == null) {
                minDealPrice = 0l;
            }
            Integer minDealPriceUnit = dealOfferStat2.getLowestDealPriceUnit();
            if (minDealPriceUnit == null) {
                minDealPriceUnit = 0;
            }
            Integer minDealPriceArea = dealOfferStat2.getLowestDealPriceArea();
            if (minDealPriceArea == null) {
                minDealPriceArea = 0;
            }
            ((TextView) view.findViewById(R.id.minDealPrice)).setText(df.format(minDealPrice*0.0001) + "");
            if (minDealPriceUnit > 0) {
                ((TextView) view.findViewById(R.id.minDealRooms)).setText(minDealPriceUnit + "室");
            }
            if (minDealPriceArea > 0) {
                ((TextView) view.findViewById(R.id.minDealArea)).setText(minDealPriceArea + "平");
            }
        }
        // Returned whether or not statistics were found.
        return view;
    }

    /**
     * Only delegates to the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
