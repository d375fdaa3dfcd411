package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldanor.appv2.utils.CustomizeHelper;

/**
 * Shows the article layout and wires the back button, nothing more.
 */
public class LivingArticleDetailActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_article_detail);
        CustomizeHelper.registBackBtn(this, null);
    }
}
