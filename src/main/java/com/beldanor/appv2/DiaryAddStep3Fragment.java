/*
 * Runs the third diary step: a list of optional plan image rows that the user adds through the
 * photo picker and removes in edit mode, and that the host activity fills and reads on submit.
 * Each row gets an Integer key from planImageSeq. planImageViewMap holds every row view under that
 * key, and planImageBase64Map holds the encoded picture under the same key only once one exists.
 * Rows made for the picker join the layout in the activity's result handling, while rows restored
 * from a draft are shown at once. The key maps and counter are created in onCreateView, so nothing
 * here works before the view exists.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Its public fields are read and written directly by DiaryAddStepsActivity, including from that
 * activity's background encoding threads.
 */
public class DiaryAddStep3Fragment extends Fragment {
    private DiaryAddStepsActivity act;
    private View view;
    public LinearLayout planImages;
    public Map<Integer, View> planImageViewMap;
    public Map<Integer, String> planImageBase64Map;
    public Integer planImageSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        act = (DiaryAddStepsActivity)getActivity();
        view = inflater.inflate(R.layout.fragment_diary_add_step3, container, false);
        planImages = (LinearLayout)view.findViewById(R.id.diaryPlanImages);
        planImageViewMap = new HashMap<>();
        planImageBase64Map = new HashMap<>();
        // Keys start above 1000, so the first row gets 1001, which the activity routes as a plan
        // image because plan keys are 1000 to 2999; recreating the view resets the counter and
        // empties both maps.
        planImageSeq = 1000;
        view.findViewById(R.id.btnAddPlanImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the picker opens, so it is not left showing over
                // the chooser.
                InputMethodManager imm = (InputMethodManager) act.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
                }
                addPlanImage();
            }
        });
        final TextView txtEdit = (TextView) view.findViewById(R.id.btnPlanEdit);
        view.findViewById(R.id.btnPlanEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label doubles as the edit state: while it shows the edit label a
                // tap enters edit mode, and any other label means a tap leaves it.
                if (txtEdit.getText().equals("编辑图片"))
                    startEdit();
                else
                    finishEdit();
            }
        });
        view.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onPrevNext(DiaryAddStepsActivity.PREV);
            }
        });
        return view;
    }

    private void addPlanImage() {
        // The key doubles as the request code, so the activity's result can be matched back to
        // this row; the activity shows the row once the picture is picked.
        act.imageUtils.selectPhoto(act, newPlanImage(), null);
    }

    /**
     * Adds a plan image from a saved draft: its row, shown at once, and its encoded picture.
     */
    public void recoveryPlanImage(String planImageBase64) {
        Integer key = newPlanImage();
        planImageBase64Map.put(key, planImageBase64);
        ImageView imageView = (ImageView) planImageViewMap.get(key).findViewById(R.id.imgPlanImage);
        imageView.setImageBitmap(ImageUtils.imageScale(ImageUtils.base64ToBitmap(planImageBase64), 0, 256f));
        planImages.addView(planImageViewMap.get(key));
    }

    /**
     * Makes the row of a new plan image and returns its key.
     */
    private Integer newPlanImage() {
        // Increments before use, so keys run 1001, 1002, 1003 and so on, and a key is never handed
        // out twice within one view, even after rows are removed.
        planImageSeq++;
        final Integer planImageKey = planImageSeq;
        // Inflated with no parent, so the row is not in the layout yet; the caller decides when to
        // add it.
        final View planImageView = act.getLayoutInflater().inflate(R.layout.item_diary_plan_image, null);
        // The row goes into the map before a photo is picked, so cancelling the picker still
        // leaves an entry keyed here, with no encoded picture; the submit leaves it out.
        planImageViewMap.put(planImageSeq, planImageView);
        planImageView.findViewById(R.id.btnPlanDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePlanImage(planImageKey);
            }
        });
        return planImageKey;
    }

    /**
     * After this the key is gone from both maps, so the submit loop neither sees the row nor sends
     * its picture.
     */
    private void removePlanImage(Integer key) {
        View view = planImageViewMap.get(key);
        planImages.removeView(view);
        planImageViewMap.remove(key);
        planImageBase64Map.remove(key);
    }

    /**
     * Reveals the delete button on every row in the map, including rows not attached to the
     * layout.
     */
    private void startEdit() {
        ((TextView)view.findViewById(R.id.btnPlanEdit)).setText("完成");
        for (Map.Entry<Integer,View> entry: planImageViewMap.entrySet()) {
            View planImage = entry.getValue();
            ((ImageView)planImage.findViewById(R.id.btnPlanDelete)).setVisibility(View.VISIBLE);
        }
    }

    private void finishEdit() {
        TextView btnPlanEdit = (TextView)view.findViewById(R.id.btnPlanEdit);
        // The guard makes a second finishEdit a no-op, and the label is reset before the buttons
        // are hidden.
        if (!btnPlanEdit.getText().equals("编辑图片")) {
            btnPlanEdit.setText("编辑图片");
            for (Map.Entry<Integer, View> entry : planImageViewMap.entrySet()) {
                View planImage = entry.getValue();
                ((ImageView) planImage.findViewById(R.id.btnPlanDelete)).setVisibility(View.GONE);
            }
        }
    }

}
