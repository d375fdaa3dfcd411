/*
 * Builds one chat screen: the subject line comes from the launching intent's extras, and each
 * accepted message is appended to an in-memory list that an ArrayAdapter renders in chatList. The
 * adapter and the messages field share one List, so every send is add, then notify.
 */
package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Online customer service. The conversation names what it is about: the building (extras
 * buildingId, buildingName) or the living area (livingAreaId, livingTitle) it was opened from;
 * opened from the main screen it is about nothing in particular. Each message the user sends is
 * added to the conversation.
 */
public class ChatActivity extends AppCompatActivity {

    private List<String> messages = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        CustomizeHelper.registBackBtn(this, null);

        TextView subject = (TextView) findViewById(R.id.chatSubject);
        String buildingName = getIntent().getStringExtra("buildingName");
        String livingTitle = getIntent().getStringExtra("livingTitle");
        // buildingName wins when both extras are set; with neither, the subject row is removed
        // from the layout (GONE) instead of being shown blank.
        if (buildingName != null) {
            subject.setText("咨询楼盘：" + buildingName);
        } else if (livingTitle != null) {
            subject.setText("咨询生活圈：" + livingTitle);
        } else {
            subject.setVisibility(View.GONE);
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
        ((ListView) findViewById(R.id.chatList)).setAdapter(adapter);

        final EditText chatInput = (EditText) findViewById(R.id.chatInput);
        findViewById(R.id.btnChatSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces is rejected with a toast; accepted text is
                // stored trimmed, so "  hi " becomes the row "我：hi".
                String text = chatInput.getText().toString().trim();
                if (text.equals("")) {
                    LogUtils.toast("请输入内容");
                    return;
                }
                messages.add("我：" + text);
                adapter.notifyDataSetChanged();
                // Clearing runs only after a successful add, so a rejected send keeps what was
                // typed.
                chatInput.setText("");
            }
        });
    }
}
