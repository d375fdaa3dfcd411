/*
 * Shows listing statistics for one building in the fragment_offer_big_data layout, using the
 * DealOfferStat2 stored under "dealOfferBigData" in the fragment arguments and the offer getters
 * in place of the deal ones. onCreateView hides the three building-name rows and shows the rooms
 * and area rows for the highest, middle and lowest offer. It then writes the offer count, the
 * total, the average and the three price points. A missing number counts as zero, money values are
 * divided by 10,000 and shown with up to two decimals, and rooms and area text is set only for
 * positive values.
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

public class BuildOfferBigDataFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_offer_big_data, container, false);

        // Visibility is set before the statistics are checked, so the rows look the same even when
        // no data was passed.
        view.findViewById(R.id.maxOfferBuildingNameLayout).setVisibility(View.GONE);
        view.findViewById(R.id.midOfferBuildingNameLayout).setVisibility(View.GONE);
        view.findViewById(R.id.minOfferBuildingNameLayout).setVisibility(View.GONE);

        view.findViewById(R.id.maxOfferRoomsLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.maxOfferAreaLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.midOfferRoomsLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.midOfferAreaLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.minOfferRoomsLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.minOfferAreaLayout).setVisibility(View.VISIBLE);

        // Requires a non-null arguments bundle; when "dealOfferBigData" is absent this is null and
        // all text views keep their layout text.
        DealOfferStat2 dealOfferStat2 = (DealOfferStat2) this.getArguments().getSerializable("dealOfferBigData");

        if (dealOfferStat2!=null) {
            // Prints up to two fraction digits with trailing zeros dropped: 25000 * 0.0001 shows
            // as 2.5.
            DecimalFormat df = new DecimalFormat("#.##");
            Integer offerQty = dealOfferStat2.getOfferQty();
            // A missing count is displayed as 0.
            if (offerQty == null) {
                offerQty = 0;
            }
            ((TextView) view.findViewById(R.id.offerQty)).setText(offerQty + "");

            // Multiplying by 0.0001 divides by 10,000 in double arithmetic, so 987654 becomes
            // 98.7654 and is shown as 98.77.
            Long offerAmount = dealOfferStat2.getOfferAmount();
            if (offerAmount == null) {
                offerAmount = 0l;
            }
            ((TextView) view.findViewById(R.id.offerAmount)).setText(df.format(offerAmount*0.0001) + "");

            Long offerAvgPrice = dealOfferStat2.getOfferAvgPrice();
            if (offerAvgPrice == null) {
                offerAvgPrice = 0l;
            }
            ((TextView) view.findViewById(R.id.offerAvgPrice)).setText(df.format(offerAvgPrice*0.0001) + "");

            // Each of the highest, middle and lowest blocks reads price, rooms and area, and
            // replaces nulls with zero before anything is displayed.
            Long maxOfferPrice = dealOfferStat2.getHighestOfferPrice();
            if (maxOfferPrice == null) {
                maxOfferPrice = 0l;
            }
            Integer maxOfferPriceUnit = dealOfferStat2.getHighestOfferPriceUnit();
            if (maxOfferPriceUnit == null) {
                maxOfferPriceUnit = 0;
            }
            Integer maxOfferPriceArea = dealOfferStat2.getHighestOfferPriceArea();
            if (maxOfferPriceArea == null) {
                maxOfferPriceArea = 0;
            }

            ((TextView) view.findViewById(R.id.maxOfferPrice)).setText(df.format(maxOfferPrice*0.0001) + "");
            // A room count of 0 or null skips setText, leaving the layout's text; 2 is shown as
            // 2室.
            if (maxOfferPriceUnit > 0) {
                ((TextView) view.findViewById(R.id.maxOfferRooms)).setText(maxOfferPriceUnit + "室");
            }
            // Area is written only when positive, e.g. 120 becomes 120平.
            if (maxOfferPriceArea > 0) {
                ((TextView) view.findViewById(R.id.maxOfferArea)).setText(maxOfferPriceArea + "平");
            }

            // The middle offer block repeats the highest-offer steps with the mid getters and
            // views.
            Long midOfferPrice = dealOfferStat2.getMidOfferPrice();
            if (midOfferPrice == null) {
                midOfferPrice = 0l;
            }
            Integer midOfferPriceUnit = dealOfferStat2.getMidOfferPriceUnit();
            if (midOfferPriceUnit == null) {
                midOfferPriceUnit = 0;
            }
            Integer midOfferPriceArea = dealOfferStat2.getMidOfferPriceArea();
            if (midOfferPriceArea == null) {
                midOfferPriceArea = 0;
            }
            ((TextView) view.findViewById(R.id.midOfferPrice)).setText(df.format(midOfferPrice*0.0001) + "");
            if (midOfferPriceUnit > 0) {
                ((TextView) view.findViewById(R.id.midOfferRooms)).setText(midOfferPriceUnit + "室");
            }
            if (midOfferPriceArea > 0) {
                ((TextView) view.findViewById(R.id.midOfferArea)).setText(midOfferPriceArea + "平");
            }

            // The lowest offer block repeats the same steps with the lowest getters and views.
            Long minOfferPrice = dealOfferStat2.getLowestOfferPrice();
            if (minOfferPrice == null) {
                minOfferPrice = 0l;
            }
            Integer minOfferPriceUnit = dealOfferStat2.getLowestOfferPriceUnit();
            if (minOfferPriceUnit == null) {
                minOfferPriceUnit = 0;
            }
            Integer minOfferPriceArea = dealOfferStat2.getLowestOfferPriceArea();
            if (minOfferPriceArea == null) {
                minOfferPriceArea = 0;
            }
            ((TextView) view.findViewById(R.id.minOfferPrice)).setText(df.format(minOfferPrice*0.0001) + "");
            if (minOfferPriceUnit > 0) {
                ((TextView) view.findViewById(R.id.minOfferRooms)).setText(minOfferPriceUnit + "室");
            }
            if (minOfferPriceArea > 0) {
                ((TextView) view.findViewById(R.id.minOfferArea)).setText(minOfferPriceArea + "平");
            }
        }
        // Returned with or without statistics filled in.
        return view;
    }

}
