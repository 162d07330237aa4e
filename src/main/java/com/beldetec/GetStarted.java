/*
 * Entry screen that forwards to SignIn with a slide animation chosen by the app language, then
 * removes itself from the back stack.
 */
package com.beldetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Start screen for users who are not signed in. Its button opens SignIn, whose back returns here.
 */
public class GetStarted extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        findViewById(R.id.textView_get_started).setOnClickListener(this);
    }

    /**
     * Finishes after starting SignIn, because SignIn's back starts a new GetStarted.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView_get_started) {
            startActivity(new Intent(GetStarted.this, SignIn.class));
            // overridePendingTransition has to follow startActivity to apply to that transition;
            // "en" gets the slide_for pair and every other language the right_slide pair.
            if (MainApplication.getLanguage().equals("en")) {
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            } else {
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
            finish();
        }
    }
}
