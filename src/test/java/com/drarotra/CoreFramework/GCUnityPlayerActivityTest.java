/*
 * Checks that once GCUnityPlayerActivity has been created, started and resumed,
 * NativeUtilities.get_activity() returns that very instance, which the other plugin calls work
 * through.
 */
package com.drarotra.CoreFramework;

import static org.junit.Assert.assertSame;

import com.drarotra.CoreFramework.Utilities.NativeUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCUnityPlayerActivityTest
{
	@Test
	public void launching_the_activity_makes_it_the_current_activity()
	{
		GCUnityPlayerActivity activity = Robolectric.buildActivity(GCUnityPlayerActivity.class).setup().get();
		assertSame(activity, NativeUtilities.get_activity());
	}
}
