// Stand-in for the answer screen that Calldorado's caller-ID service shows over the app after a
// manual search (Calldorado.l): it names the number searched, says that no match was found (no
// caller-ID server here), and closes with its button or Back.
package com.calldorado;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchResultActivity extends Activity {

    static final String EXTRA_NUMBER = "number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView number = new TextView(this);
        number.setText(getIntent().getStringExtra(EXTRA_NUMBER));
        number.setTextSize(24);
        layout.addView(number);
        TextView answer = new TextView(this);
        answer.setText("No match was found for this number.");
        layout.addView(answer);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
    }
}
