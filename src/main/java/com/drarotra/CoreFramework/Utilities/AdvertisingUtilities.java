package com.drarotra.CoreFramework.Utilities;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

public class AdvertisingUtilities
{
	/**
	 * One shared layout is reused for every caller; get_cleaned_activity_layout hands out this
	 * same instance each time.
	 */
	private static RelativeLayout s_activity_layout = null;

	/**
	 * True only if the layout exists, is visible and every child is visible. A visible layout with
	 * no children returns true. Every hidden child is logged, not just the first.
	 */
	public static boolean activity_layout_children_visible()
	{
		if(s_activity_layout == null)
		{
			Logger.log_debug("AdvertisingUtilities: activity_layout_children_visible: layout not present");
			return false;
		}

		if(s_activity_layout.getVisibility() != View.VISIBLE)
		{
			Logger.log_debug("AdvertisingUtilities: activity_layout_children_visible: layout not visible");
			return false;
		}

		boolean visible = true;
		int count = s_activity_layout.getChildCount();
		for(int i = 0; i < count; ++i)
		{
			View child = s_activity_layout.getChildAt(i);
			if(child.getVisibility() != View.VISIBLE)
			{
				String message = "Advertising Utilities: activity_layout_children_visible: " +
								 "view not visible Application : " + child.getContentDescription();
				Logger.log_debug(message);
				visible = false;
			}
		}

		return visible;
	}

	/**
	 * addContentView places the layout above the existing content and fills the screen. The layout
	 * must not already have a parent, which get_cleaned_activity_layout ensures.
	 */
	public static void add_layout_to_unity(RelativeLayout layout)
	{
		if(layout == null)
		{
			return;
		}

		Activity activity = NativeUtilities.get_activity();
		activity.addContentView(layout, new ViewGroup.LayoutParams
				(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				)
		);
	}

	public static RelativeLayout get_cleaned_activity_layout()
	{
		if(s_activity_layout == null)
		{
			s_activity_layout = new RelativeLayout(NativeUtilities.get_activity());
		}
		else
		{
			// Get the layout's parent so that the layout can be detached from it
			FrameLayout parent = (FrameLayout) s_activity_layout.getParent();
			// If this layout is a child of a container view, remove it from the container parent so it can be added again.
			if(parent != null)
			{
				parent.removeView(s_activity_layout);
			}
		}

		return s_activity_layout;
	}

	/*
	 * Removes a child view from the main activity relative layout
	 */
	public static void remove_layout_view(View view)
	{
		if(s_activity_layout != null)
		{
			// Remove our view that we assigned to the RelativeLayout earlier
			s_activity_layout.removeView(view);
		}
	}

	/*
	 * Removes all views from the main activity layout and sets the layout visibility to gone
	 */
	public static void reset_activity_layout()
	{
		if(s_activity_layout != null)
		{
			s_activity_layout.removeAllViews();
			s_activity_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the whole layout, not just the given view, but only when that view is currently one
	 * of its children; otherwise nothing changes.
	 */
	public static void reset_activity_layout(View view)
	{
		if(s_activity_layout != null)
		{
			int index = s_activity_layout.indexOfChild(view);
			if(index != -1)
			{
				s_activity_layout.removeAllViews();
				s_activity_layout.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * Sets the relative layout view's visibility to visible/gone based on the received boolean
	 */
	public static void set_activity_layout_visible(Boolean visible)
	{
		if(s_activity_layout != null)
		{
			// A null Boolean throws on unboxing here.
			if(visible)
			{
				s_activity_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				s_activity_layout.setVisibility(View.GONE);
			}
		}
	}

	public enum ViewPosition
	{
		Bottom,
		Top
	}

	/**
	 * Gravity positions the layout's children; both cases also centre them horizontally. The log
	 * is written even when no layout exists yet.
	 */
	public static void set_layout_position(ViewPosition position)
	{
		int gravity;
		switch(position)
		{
			case Bottom: gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; break;
			case Top: gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; break;
			default: gravity = 0; break;
		}
		Logger.log_debug("AdvertisingUtilities: set_layout_position: Setting Gravity to " + position.toString());

		if(s_activity_layout != null)
		{
			s_activity_layout.setGravity(gravity);
		}
	}

}
