/*
 * Fills the inflated help screen: lists recent changes with a mark per entry against the installed
 * version, loads the help page into the web view, and wires the buttons and debug text to the
 * activity's navigation. onFinishInflate finds every child by id, so the layout's children must
 * already exist; only the recent-changes text view is null-checked. The market-app button and
 * rating are hidden when no app link exists.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.ghostmunch.dialog.DebugDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpView extends LinearLayout {
    /**
     * Group 1 takes the version digits and dots before the first colon, with an optional leading v
     * or V; for example "v1.10: faster ghosts" gives "1.10".
     */
    private final Pattern versionPattern = Pattern.compile("[v|V]?([\\d\\.]+):.*");
    private MainActivity activity;


    // -----------------------------------------------------------------------------------------------
    // Constructors


    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (MainActivity) context;
    }


    /**
     * Pads each run of digits to ten places, so the strings compare as numbers and 1.10 comes after
     * 1.9.
     */
    private static String padded(String version) {
        // Example: "1.9" first becomes "00000000001.00000000009", then each run is cut to its last
        // ten digits, "0000000001.0000000009"; "1.10" gives "...0010", which sorts after
        // "...0009".
        return version.replaceAll("\\d+", "0000000000$0").replaceAll("0*(\\d{10})", "$1");
    }


    // -----------------------------------------------------------------------------------------------
    // events


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Kept final so the click listeners below can read the links when clicked.
        final MarketLinks l = activity.getMarketLinks();

        TextView t = (TextView) findViewById(R.id.helpRecentChanges);
        if (t != null && !TextUtils.isEmpty(activity.getRecentChanges())) {
            // Clears the layout's text so the heading is the first thing appended.
            t.setText(null);
            t.append(Html.fromHtml("<b>Recent Changes:</b>"));
            // Entries are separated by '|', escaped because split takes a regular expression.
            for (String log : activity.getRecentChanges().split("\\|")) {
                t.append("\n");
                Matcher m = versionPattern.matcher(log);
                if (m.matches()) {
                    // Compared number by number with App.versionName: ✓ for a version at or below
                    // it, ✗ for a later one. Entries that don't match get no mark.
                    t.append(padded(m.group(1)).compareTo(padded(App.versionName)) <= 0 ? "✓ " : "✗ ");
                }
                t.append(log);
            }
            t.setVisibility(TextView.VISIBLE);
        }

        WebView webview = (WebView) findViewById(R.id.helpWebView);
        webview.loadUrl(activity.getResources().getString(R.string.help_file));

        Button b = (Button) findViewById(R.id.buttonShowWebPage);
        b.setBackgroundResource(R.drawable.custom_button_2);
        b.setTextColor(Color.DKGRAY);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                activity.showUri("/webpage", l.getWebpageUri());
            }
        });

        b = (Button) findViewById(R.id.buttonShowThisApp);
        b.setBackgroundResource(R.drawable.custom_button_2);
        b.setTextColor(Color.DKGRAY);

        // With no app link, the button and the rating view are both hidden; the listener set below
        // is still attached to the hidden button.
        if (l.getAppUri(activity.getPackageName()) == null) {
            b.setVisibility(GONE); // no market link to this app
            findViewById(R.id.helpRating).setVisibility(GONE);
        }

        b.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                activity.showUri("/marketapp-" + activity.getPackageName(), l.getAppUri(activity.getPackageName()));
            }
        });

        t = (TextView) findViewById(R.id.helpCopyright);
        t.setText(App.appName + " v" + App.versionName + "-" + App.marketName + "\n" + "©2010-2015 Sample Studio");

        t = (TextView) findViewById(R.id.helpDebug);
        t.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DebugDialog.show(activity);
            }

        });

        ImageButton ib = (ImageButton) findViewById(R.id.button_back);
        ib.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activity.showIntro();
            }
        });
    }

}
