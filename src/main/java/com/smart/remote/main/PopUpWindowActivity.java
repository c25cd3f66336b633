package com.smart.remote.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The window BaseActivity.onResume opens over the remote on the first entry after a TV or the demo
 * was picked. It is a plain Activity, so it never becomes BaseActivity.prevActivity and does not run
 * the popup logic again. OK (or back) closes it and shows the remote again.
 */
public class PopUpWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(okButton);
    }
}
