package com.draritia.bildwoerterbuch.helpscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.R;

/**
 * Shows how the app is used. The dashboard opens it on the first run (for result, request code 4)
 * and again after More > Help.
 */
public class HelpScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_screen);

        // No result is set: the dashboard goes on to the first download offer whatever the result.
        findViewById(R.id.help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
