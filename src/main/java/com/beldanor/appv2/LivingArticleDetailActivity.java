/*
 * Fills a fixed layout from the launching intent. After registering the back button, it copies the
 * two extras into their text views unchanged, with no lookup or formatting.
 */
package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beldanor.appv2.utils.CustomizeHelper;

/**
 * Shows a living area's news article, passed as the "title" and "metaDescription" extras.
 */
public class LivingArticleDetailActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_article_detail);
        CustomizeHelper.registBackBtn(this, null);
        ((TextView) findViewById(R.id.textTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.textDescription)).setText(getIntent().getStringExtra("metaDescription"));
    }
}
