/*
 * Builds the About screen and checks two views: the firm text must start with the app name and
 * version and contain the apex string resource, and the link view must both show the site address
 * and carry it as a clickable URLSpan.
 */
package com.fennolix.activities;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.fennolix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void prikazujeNazivVerzijuFirmuILink() {
        About activity = Robolectric.buildActivity(About.class).setup().get();
        String about = ((TextView) activity.findViewById(R.id.about_firm)).getText().toString();
        assertTrue(about, about.startsWith("FennoLix - Verzija: 1.0"));
        assertTrue(about, about.contains(activity.getString(R.string.apex)));

        TextView site = activity.findViewById(R.id.apex_link);
        // getSpans over the whole text collects every URLSpan in it; if the text carries none,
        // links[0] throws, so a missing link fails here before the URL is compared.
        URLSpan[] links = ((Spanned) site.getText()).getSpans(0, site.getText().length(), URLSpan.class);
        assertEquals("https://transit.example", links[0].getURL());
        assertTrue(site.getText().toString().contains("https://transit.example"));
    }
}
