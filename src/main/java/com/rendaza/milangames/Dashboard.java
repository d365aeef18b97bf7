/*
 * Shows only the market title from the "title" extra, in a single text view; the "id" extra is not
 * read here.
 */
package com.rendaza.milangames;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A market's screen, opened from the home list with the market's "id" and "title".
 */
public class Dashboard extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
    }
}
