// Stand-in for the Wysistat audience counter (not served): records the page names, sends nothing.
package com.idfr.wysistat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Wysistat {
    /** Page names sent so far (read by tests). */
    public static final List<String> sentPages = new ArrayList<>();

    private final String page;

    public Wysistat(Context context, String account, String page) {
        this.page = page;
    }

    public void send() {
        sentPages.add(page);
    }
}
