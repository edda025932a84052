/*
 * Walks AdvertisingUtilities' one shared RelativeLayout through its whole life in a single test:
 * it is attached over the activity's content view, hidden and shown, moved and emptied.
 * get_cleaned_activity_layout always hands back the same instance and takes it off its parent, so
 * each step depends on the state left by the one before.
 */
package com.drarotra.CoreFramework.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarotra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingUtilitiesTest
{
	@Test
	public void the_shared_layout_overlays_the_activity_and_changes_as_asked() throws Exception
	{
		Activity activity = TestSupport.launch(null).get();

		RelativeLayout layout = AdvertisingUtilities.get_cleaned_activity_layout();
		AdvertisingUtilities.add_layout_to_unity(layout);
		// add_layout_to_unity places the layout directly under android.R.id.content.
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());

		View banner = new View(activity);
		layout.addView(banner);
		AdvertisingUtilities.set_activity_layout_visible(false);
		assertEquals(View.GONE, layout.getVisibility());
		// With the layout hidden, its children count as not visible even though the banner itself
		// is still VISIBLE.
		assertFalse(AdvertisingUtilities.activity_layout_children_visible());
		AdvertisingUtilities.set_activity_layout_visible(true);
		assertTrue(AdvertisingUtilities.activity_layout_children_visible());
		banner.setVisibility(View.INVISIBLE);
		// Each child must also be visible on its own, so one INVISIBLE child makes the answer
		// false.
		assertFalse(AdvertisingUtilities.activity_layout_children_visible());

		AdvertisingUtilities.set_layout_position(AdvertisingUtilities.ViewPosition.Top);
		// ViewPosition.Top sets the gravity to top and centred horizontally.
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());

		AdvertisingUtilities.remove_layout_view(banner);
		assertEquals(0, layout.getChildCount());

		// Resetting for a view that is not in the layout changes nothing
		layout.addView(banner);
		AdvertisingUtilities.reset_activity_layout(new View(activity));
		assertEquals(1, layout.getChildCount());
		// Resetting for the child the layout holds removes it and hides the layout with GONE.
		AdvertisingUtilities.reset_activity_layout(banner);
		assertEquals(0, layout.getChildCount());
		assertEquals(View.GONE, layout.getVisibility());
		layout.addView(banner);
		AdvertisingUtilities.set_activity_layout_visible(true);
		// The reset with no argument clears every child and hides the layout, even after it was
		// made visible.
		AdvertisingUtilities.reset_activity_layout();
		assertEquals(0, layout.getChildCount());
		assertEquals(View.GONE, layout.getVisibility());

		// The same instance comes back, now detached from the content view.
		assertSame(layout, AdvertisingUtilities.get_cleaned_activity_layout());
		assertNull(layout.getParent());
	}
}
