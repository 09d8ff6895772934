/*
 * Shows an about screen with two text views: one holds the app name, its version and one more
 * string resource, and the other holds a tappable link to the site URL.
 */
package com.fennolix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.fennolix.R;

@SuppressWarnings("DanglingJavadoc")
public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TextView tv_about_firm = findViewById(R.id.about_firm);
        TextView tv_site = findViewById(R.id.apex_link);

        String sAbout = getString(R.string.app_name) + " - " + "Verzija: " + getString(R.string.app_version) + "\r\n\n" + getString(R.string.apex) + "\r\n";

        tv_about_firm.setText(sAbout);
        // The anchor's href and its visible text both come from the site_url string.
        // LinkMovementMethod on the next line is what makes the link respond to taps.
        tv_site.setText(Html.fromHtml("<a href=" + getString(R.string.site_url) + ">  " + getString(R.string.site_url)));
        tv_site.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
