/*
 * Rebuilds the list of drafts on every resume by reading all entries of the member's draft
 * preferences into two parallel lists: draftIds holds the keys in display order, and rows holds
 * the title and time shown for each. The click handler depends on both lists sharing indexes, so a
 * list position maps straight to the draft id passed on.
 */
package com.beldanor.appv2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.MemberUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The member's diary drafts, newest first. DiaryAddStepsActivity saves each draft in the
 * preferences "diaryDraft_" + memberId under its id (the save time, yyyyMMddHHmmss), as the JSON
 * of the fields it would submit. A tap reopens the draft in DiaryAddStepsActivity ("draftId").
 */
public class DiaryDraftListActivity extends AppCompatActivity {
    /**
     * Index i here and in rows describe the same draft; loadDrafts clears and refills both
     * together.
     */
    private final List<String> draftIds = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_draft_list);
        CustomizeHelper.registBackBtn(this, null);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.txtEmpty));
        // The adapter holds rows itself, so loadDrafts refills that list in place and only
        // notifies.
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "time"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DiaryDraftListActivity.this, DiaryAddStepsActivity.class);
                intent.putExtra("draftId", draftIds.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A draft that was submitted or saved again meanwhile is gone, so the list is read anew.
        loadDrafts();
    }

    private void loadDrafts() {
        Map<String, ?> drafts = getSharedPreferences(
                "diaryDraft_" + MemberUtils.getInstance().getCurrentMember().getId(),
                Context.MODE_PRIVATE).getAll();
        draftIds.clear();
        draftIds.addAll(drafts.keySet());
        // The digits of an id run from year down to second, so a later save compares greater as a
        // string, and reverse order puts it first.
        Collections.sort(draftIds, Collections.<String>reverseOrder());
        rows.clear();
        SimpleDateFormat idFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String draftId : draftIds) {
            // A null parse result or a missing title gives an empty title, but the row is still
            // added so that rows stays aligned with draftIds.
            Map<String, String> param = JsonUtils.jsonToBean((String) drafts.get(draftId), TreeMap.class);
            Map<String, String> row = new HashMap<>();
            row.put("title", param != null && param.get("title") != null ? param.get("title") : "");
            try {
                // A 14-digit id is reformatted with separators, its last six digits 143005 reading
                // as 14:30:05; an id that fails to parse is shown unchanged.
                row.put("time", "保存于 " + timeFormat.format(idFormat.parse(draftId)));
            } catch (ParseException e) {
                row.put("time", draftId);
            }
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }
}
