/*
 * Hosts the static introduction layout and wires the shared back button; the screen keeps no state
 * and loads no data, so all of its content comes from activity_about.
 */
package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldanor.appv2.utils.CustomizeHelper;

/**
 * The app's introduction page (功能介绍), opened from AboutIhomeActivity.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        CustomizeHelper.registBackBtn(this, null);
    }
}
