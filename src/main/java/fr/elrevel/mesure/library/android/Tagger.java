/*
 * Keeps one lazily created m instance behind static calls; init must run before send, which
 * forwards each hit string to that instance.
 */
package fr.elrevel.mesure.library.android;

import android.content.Context;

import fr.elrevel.mesure.library.android.c.a;

public class Tagger {

	private static m instance;

	public static synchronized void init(Context context) {
		// Later init calls do nothing, so the first context passed is kept.
		if (Tagger.instance == null) {
			if (context == null) {
				a.c("ACPM_MESURE", "Context should never be null. Going into degraded mode, hits won't contain the AAID.");
			}
			Tagger.instance = new m(context);
		}
	}

	public static void send(String hit) {
		Tagger.instance.a(hit);
	}

	public static void enableLogs(boolean enable) {
		a.a(enable);
	}
}
