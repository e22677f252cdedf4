/*
 * Tests the about screen's version label, and that each of its two links starts a web page with
 * the right title and URL. The links, titles and urls arrays are read at the same index, so entry
 * i of each describes one link.
 */
package com.weldalia.sweetmechat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class AboutActivityTest extends AppTest {

    @Test
    public void aboutShowsTheVersionAndOpensPrivacyAndTerms() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_version) + "1.0.6", about.tvVersionName.getText().toString());
        TextView[] links = {about.tvPrivacyPolicy, about.tvTermsOfService};
        int[] titles = {R.string.privacy_policy, R.string.terms_of_service};
        String[] urls = {AboutActivity.PRIVACY_POLICY_URL, AboutActivity.TERMS_OF_SERVICE_URL};
        for (int i = 0; i < links.length; i++) {
            links[i].performClick();
            // The page is built from the intent the click started, so it receives the same extras
            // the about screen sent.
            WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class,
                    shadowOf(about).getNextStartedActivity()).setup().get();
            assertEquals(about.getString(titles[i]), page.tvTitle.getText().toString());
            assertEquals(urls[i], shadowOf(page.wv).getLastLoadedUrl());
        }
    }
}
