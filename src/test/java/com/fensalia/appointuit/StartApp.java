package com.fensalia.appointuit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fensalia.appointuit.activity.Splash;

import org.junit.Test;

/**
 * The host's part of starting the app: opens the launcher screen against the stand-in clinic API
 * and prints the screen it reaches (README: mvn -B test -Dtest=StartApp).
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Splash splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN));
		// Splash moves on only after its requests, so wait until it has started a screen.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		System.out.println("Screen reached: " + nextStarted(splash).getComponent().getClassName());
	}
}
