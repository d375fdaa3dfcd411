/*
 * Step 1 writes what it collects into the host DiaryAddStepsActivity instead of keeping it: the
 * title when Next is pressed, and the building id and name when the selector returns. The building
 * selector is started from this fragment, so its result arrives in this fragment's
 * onActivityResult. The cover picture goes through the activity's imageUtils, with the activity as
 * the caller.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanor.appv2.widget.BuildingSelectorActivity;

/**
 * Step 1 of the diary wizard: the title, the cover picture and the building. The cover is picked
 * with request code 3000; the activity shows it and encodes it into mainImageBase64. The building
 * comes from BuildingSelectorActivity and is kept in the activity's buildingId and buildingName.
 */
public class DiaryAddStep1Fragment extends Fragment {
    /**
     * Request code checked in onActivityResult to recognise the selector's answer.
     */
    private static final int REQUEST_BUILDING = 1;
    private DiaryAddStepsActivity act;
    private View view;
    /**
     * Base64 JPEG of the cover, null until one is picked. The activity writes it from a worker
     * thread.
     */
    public volatile String mainImageBase64;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to DiaryAddStepsActivity; any other host throws
        // ClassCastException here.
        act = (DiaryAddStepsActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_diary_add_step1, container, false);
        view.findViewById(R.id.btnAddMainImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3000 has to stay distinct from step 2's codes (3001 and the section keys) so the
                // picture results can be told apart.
                act.imageUtils.selectPhoto(act, 3000, null);
            }
        });
        view.findViewById(R.id.btnSelectBuilding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(act, BuildingSelectorActivity.class), REQUEST_BUILDING);
            }
        });
        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 2 shows the title as its header.
                act.setDiaryTitle(((EditText) view.findViewById(R.id.txtDiaryTitle)).getText().toString());
                act.onPrevNext(DiaryAddStepsActivity.NEXT);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection, or any other request code, leaves the previously chosen building
        // and its labels unchanged.
        if (requestCode == REQUEST_BUILDING && resultCode == Activity.RESULT_OK) {
            act.buildingId = data.getStringExtra("buildingId");
            // The name is shown in this step and in the activity's toolbar subtitle, so it is
            // visible outside this fragment's view too.
            act.buildingName = data.getStringExtra("buildingName");
            ((TextView) view.findViewById(R.id.buildingName)).setText(act.buildingName);
            ((TextView) act.findViewById(R.id.toolbarSubTitle)).setText(act.buildingName);
        }
    }
}
