/*
 * Robolectric tests for customHisto, read through its public fields rel, leftView, rightView,
 * circle and text. They check how bar widths follow the value against the threshold, which circle
 * and bar colours each status gives, and how the vertical variant without a reference lays out and
 * colours.
 */
package com.quarara.testplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class customHistoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static int barColor(customHisto bar) {
		return ((ColorDrawable)bar.leftView.getBackground()).getColor();
	}

	@Test
	public void barsScaleInTheFirstQuarterBelowTheThresholdAndUpToTheWidthAbove() {
		// A 400 by 30 bar, as the rel assertions confirm.
		customHisto bar = new customHisto(context, true, 400, 30, "S", false);
		// 50 against a threshold of 100 gives a 50 wide bar, within the first quarter (100) of the
		// 400 width.
		bar.setup(50, 100, 0, 0);
		assertEquals(400, bar.rel.getLayoutParams().width);
		assertEquals(30, bar.rel.getLayoutParams().height);
		assertEquals(50, bar.leftView.getLayoutParams().width);
		assertEquals(50, bar.rightView.getLayoutParams().width);

		// 255, far above the threshold, fills the whole 400 width while rightView becomes 100, one
		// quarter.
		bar.setup(255, 100, 0, 0);
		assertEquals(400, bar.leftView.getLayoutParams().width);
		assertEquals(100, bar.rightView.getLayoutParams().width);
	}

	@Test
	public void eachBarKeepsTheColoursOfItsOwnStatus() {
		// Expected circle colours for statuses 0 to 3; the bar colour is 0xFFFFA500 for status 0
		// and red for any other.
		int[] circles = {Color.GRAY, 0xFFFFA500, Color.GREEN, Color.RED};
		customHisto[] bars = new customHisto[circles.length];
		// All bars are set up before any is checked, so a later bar's status can't hide a change
		// to an earlier one.
		for( int stat = 0; stat < circles.length; stat++ ) {
			bars[stat] = new customHisto(context, true, 400, 30, "S", false);
			bars[stat].setup(50, 100, 0, stat);
		}
		for( int stat = 0; stat < circles.length; stat++ ) {
			assertEquals(circles[stat], ((GradientDrawable)bars[stat].circle.getBackground()).getColor().getDefaultColor());
			assertEquals(stat > 0 ? Color.RED : 0xFFFFA500, barColor(bars[stat]));
		}
	}

	@Test
	public void verticalMaskBarIsRedWithoutItsReference() {
		customHisto bar = new customHisto(context, false, 400, 30, "S", true);
		bar.setup(50, 100, 0, 0);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout)bar.getChildAt(0)).getOrientation());
		// With the last argument true, rightView is never attached.
		assertNull(bar.rightView.getParent());
		assertEquals(Color.RED, barColor(bar));
	}
}
