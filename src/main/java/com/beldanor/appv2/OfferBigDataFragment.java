/*
 * Shows offer statistics from a DealOfferStat passed in the fragment arguments under
 * "bigDataArgs": the offer count, the total and average amounts, and the highest, middle and
 * lowest offer prices, each with its building name. Every amount is multiplied by 0.0001 and
 * formatted with at most two decimals, so 1234567 shows as "123.46". When the argument is missing,
 * the layout's own texts stay unchanged.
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

public class OfferBigDataFragment extends Fragment {
    private DealOfferStat stat90;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_big_data,container,false);
        stat90 = (DealOfferStat)getArguments().getSerializable("bigDataArgs");
        if(stat90 != null) {
            // "#.##" keeps up to two decimals and drops trailing zeros: 1200000 * 0.0001 = 120.0
            // prints as "120".
            DecimalFormat df = new DecimalFormat("#.##");
            // The count is shown as is, with no scaling.
            int offerQty = stat90.getOfferQty();
            ((TextView)view.findViewById(R.id.offerQty)).setText(offerQty+"");
            long offerAmount = stat90.getOfferAmount();
            ((TextView) view.findViewById(R.id.offerAmount)).setText(df.format(offerAmount * 0.0001)+"");
            long offerAvgPrice = stat90.getOfferAvgPrice();
            ((TextView) view.findViewById(R.id.offerAvgPrice)).setText(df.format(offerAvgPrice * 0.0001)+"");

            long maxOfferPrice = stat90.getMaxOfferPrice();
            String maxOfferBuildingName = stat90.getMaxOfferBuildingName();
            // A missing name, the literal text "null" and the empty string all show as blank.
            if(maxOfferBuildingName == null || maxOfferBuildingName.equals("null") || maxOfferBuildingName.equals("")){
                maxOfferBuildingName = "";
            }
            ((TextView) view.findViewById(R.id.maxOfferPrice)).setText(df.format(maxOfferPrice*0.0001)+"");
            ((TextView) view.findViewById(R.id.maxOfferBuildingName)).setText(maxOfferBuildingName+"");

            long midOfferPrice = stat90.getMidOfferPrice();
            String midOfferBuildingName = stat90.getMidOfferBuildingName();
            // Same blanking rule as the highest offer's name.
            if(midOfferBuildingName == null || midOfferBuildingName.equals("null") || midOfferBuildingName.equals("")){
                midOfferBuildingName = "";
            }
            ((TextView) view.findViewById(R.id.midOfferPrice)).setText(df.format(midOfferPrice*0.0001)+"");
            ((TextView) view.findViewById(R.id.midOfferBuildingName)).setText(midOfferBuildingName+"");

            long minOfferPrice = stat90.getMinOfferPrice();
            String minOfferBuildingName = stat90.getMinOfferBuildingName();
            // Same blanking rule again, for the lowest offer's building.
            if(minOfferBuildingName == null || minOfferBuildingName.equals("null") || minOfferBuildingName.equals("")){
                minOfferBuildingName = "";
            }
            ((TextView) view.findViewById(R.id.minOfferPrice)).setText(df.format(minOfferPrice*0.0001)+"");
            ((TextView) view.findViewById(R.id.minOfferBuildingName)).setText(minOfferBuildingName+"");

        }

        return view;
    }

}
