/*
 * Keeps the section list of step 2 in four maps that share an integer key: the row view, the
 * picture's file path, its rotation and its Base64 encoding. sectionSeq hands out the keys. The
 * public path and degree maps receive a picked picture under its request code, so the new-section
 * picture waits under PENDING until addSection moves it to a fresh key. recoverySection rebuilds
 * rows from a saved draft that holds only the encoded picture.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Step 2 of the diary wizard: the sections, each a text and a picture. A new section is typed and
 * given a picture (request code 3001) below the list, then added. Each added section has a key
 * below 1000 that names its row, its picture and the request code that replaces the picture.
 */
public class DiaryAddStep2Fragment extends Fragment {
    /** Key of the picture picked for the section not yet added. */
    private static final int PENDING = 3001;
    private DiaryAddStepsActivity act;
    private View view;
    private LinearLayout diarySectionList;
    /**
     * Starts at -1 so the first key is 0; it only ever grows, so no key is reused within one
     * fragment instance.
     */
    private int sectionSeq = -1;

    /** Section rows by key, in the order they were added (the order they are submitted in). */
    public Map<Integer, View> sectionViewMap = new LinkedHashMap<>();
    /**
     * Holds a path only for sections that have a picture, plus the PENDING entry while a new
     * section's picture waits.
     */
    public Map<Integer, String> sectionImagePathMap = new HashMap<>();
    /**
     * Rotation per key, written alongside the path; a missing value is encoded as 0 degrees.
     */
    public Map<Integer, Integer> sectionImageDegreeMap = new HashMap<>();
    /** Encoded pictures by key; written from worker threads, and a failed encoding leaves null. */
    public Map<Integer, String> sectionImageBase64Map = Collections.synchronizedMap(new HashMap<Integer, String>());

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        act = (DiaryAddStepsActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_diary_add_step2, container, false);
        diarySectionList = (LinearLayout) view.findViewById(R.id.diarySectionList);
        view.findViewById(R.id.imgAddSectionImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.imageUtils.selectPhoto(act, PENDING, null);
            }
        });
        view.findViewById(R.id.btnAddSection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSection();
            }
        });
        view.findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onPrevNext(DiaryAddStepsActivity.PREV);
            }
        });
        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onPrevNext(DiaryAddStepsActivity.NEXT);
            }
        });
        view.findViewById(R.id.btnSaveDraft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.submitDiary(false);
            }
        });
        return view;
    }

    /**
     * Moves the pending text and picture into a new section and clears the pending input. The
     * picture is encoded off the UI thread, as the activity does for replaced pictures.
     */
    private void addSection() {
        EditText txtContent = (EditText) view.findViewById(R.id.txtAddSectionContent);
        String content = txtContent.getText().toString();
        // PENDING is taken out first, which frees it for the next new section; the rejection below
        // happens only when no picture was pending, so nothing picked is lost.
        final String path = sectionImagePathMap.remove(PENDING);
        final Integer degree = sectionImageDegreeMap.remove(PENDING);
        // A section needs text or a picture: a picture with blank text is accepted, while a
        // section with only spaces and no picture is rejected.
        if (content.trim().equals("") && path == null) {
            LogUtils.toast("请输入段落内容");
            return;
        }
        final Integer key = newSection(content);
        if (path != null) {
            ImageView imageView = (ImageView) sectionViewMap.get(key).findViewById(R.id.imgSectionImage);
            // The preview loads from the file itself, so it shows before the encoding thread
            // finishes.
            act.imageUtils.load(ImageDownloader.Scheme.FILE.wrap(path), imageView);
            sectionImagePathMap.put(key, path);
            sectionImageDegreeMap.put(key, degree);
            // Encoding runs off the UI thread into the synchronized map; until it finishes, the
            // key has no entry in sectionImageBase64Map.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // degree is unboxed here, so the null check keeps a missing rotation from
                    // throwing NullPointerException and uses 0 instead.
                    sectionImageBase64Map.put(key, ImageUtils.imageScaleCompress(path, degree == null ? 0 : degree, 1920f, 200));
                }
            }).start();
        }
        txtContent.setText("");
        ((ImageView) view.findViewById(R.id.imgAddSectionImage)).setImageResource(R.drawable.item_def);
    }

    /**
     * Adds a section from a saved draft: its text and its encoded picture.
     */
    public void recoverySection(String sectionText, String sectionImageBase64) {
        // Recovered sections take fresh keys like new ones but get no path or degree, as the draft
        // keeps only the encoded picture.
        Integer key = newSection(sectionText);
        // Stored even when null, so the key is present in the map for a section without a picture.
        sectionImageBase64Map.put(key, sectionImageBase64);
        if (sectionImageBase64 != null) {
            // If decoding gives null, the row keeps its default image while the Base64 stays in
            // the map unchanged.
            Bitmap bm = ImageUtils.base64ToBitmap(sectionImageBase64);
            if (bm != null) {
                ImageView imageView = (ImageView) sectionViewMap.get(key).findViewById(R.id.imgSectionImage);
                imageView.setImageBitmap(ImageUtils.imageScale(bm, 0, 256f));
            }
        }
    }

    private Integer newSection(String content) {
        sectionSeq++;
        final Integer key = sectionSeq;
        View row = act.getLayoutInflater().inflate(R.layout.item_diary_add_section, diarySectionList, false);
        ((EditText) row.findViewById(R.id.txtSection)).setText(content);
        // The listener captures this row's own key, so tapping a row's image replaces only that
        // section's picture.
        row.findViewById(R.id.imgSectionImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the request code; the activity puts the new picture under it.
                act.imageUtils.selectPhoto(act, key, null);
            }
        });
        diarySectionList.addView(row);
        sectionViewMap.put(key, row);
        return key;
    }
}
