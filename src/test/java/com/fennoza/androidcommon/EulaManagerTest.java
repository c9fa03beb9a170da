/*
 * Each test builds a fresh Robolectric activity. The tests check three things: accept records
 * consent for the version set before it, a stored record whose flag is false is refused even when
 * its version matches, and the record is written before onEulaAccepted runs.
 */
package com.fennoza.androidcommon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The accepted-version check: consent counts only for the EULA version it was given for.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaManagerTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void acceptanceCountsOnlyForTheAcceptedVersion() {
		EulaManager eula = new EulaManager(activity);
		// The version is set before accept because accept records the version in force at that
		// moment; version 2 is refused later for that reason.
		eula.setEulaVersion(1);
		assertFalse(eula.isAccepted());
		assertFalse(eula.isAcceptedForVersion(1));

		eula.accept();

		// Stored in the "eula" preferences, so a new manager sees it too.
		EulaManager later = new EulaManager(activity);
		assertTrue(later.isAccepted());
		assertTrue(later.isAcceptedForVersion(1));
		assertFalse(later.isAcceptedForVersion(2));
	}

	@Test
	public void versionWithoutTheAcceptedFlagDoesNotCount() {
		// Writes the record directly under the keys EulaManager reads, so the version matches
		// while the accepted flag says no.
		activity.getSharedPreferences("eula", Activity.MODE_PRIVATE).edit()
				.putInt("eula_version", 1).putBoolean("eula_accepted", false).commit();

		assertFalse(new EulaManager(activity).isAcceptedForVersion(1));
	}

	@Test
	public void acceptanceIsStoredBeforeTheCallbackRuns() {
		final EulaManager eula = new EulaManager(activity);
		eula.setEulaVersion(1);
		// A one-element array lets the anonymous callback hand its result back to the test method.
		final boolean[] seen = new boolean[1];
		eula.setCallback(new EulaCallback() {
			public void onEulaAccepted() {
				seen[0] = eula.isAcceptedForVersion(1);
			}

			public void onEulaDeclined() {
			}
		});

		eula.accept();

		// This is true only if the check inside the callback already saw the stored acceptance.
		assertTrue(seen[0]);
	}
}
