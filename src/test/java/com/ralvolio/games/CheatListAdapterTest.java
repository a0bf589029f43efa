/*
 * Builds cheat rows with CheatListAdapter straight from the PS4 list and checks them at the view
 * level. It covers the reuse of a passed-in row, the sharing of one decoded bitmap for each
 * button, and the sample sizes chosen by Util.decodeSampledBitmapFromResource.
 */
package com.ralvolio.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvolio.games.model.Cheat;
import com.ralvolio.games.model.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules the cheat rows rest on: row recycling, the bitmap cache and the bitmaps' sample size. */
@RunWith(RobolectricTestRunner.class)
public class CheatListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A row must hold exactly one child in cheatView, the container of button images. If a
     * recycled row kept its old container beside a new one, this assertion fails.
     */
    private static ViewGroup buttons(View row) {
        ViewGroup cheatView = row.findViewById(R.id.cheatView);
        assertEquals(1, cheatView.getChildCount());
        return (ViewGroup) cheatView.getChildAt(0);
    }

    private static Bitmap bitmap(ViewGroup buttons, int index) {
        return ((BitmapDrawable) ((ImageView) buttons.getChildAt(index)).getDrawable()).getBitmap();
    }

    @Test
    public void recycledRowShowsOnlyTheNewCheatAndButtonsShareOneDecodedBitmap() {
        CheatListAdapter adapter = new CheatListAdapter(context, Cheat.getPs4Cheats(context));
        ListView parent = new ListView(context);
        // PS4 row 0 starts with RIGHT, so this is the bitmap decoded for RIGHT on the first
        // getView call.
        Bitmap right = bitmap(buttons(adapter.getView(0, null, parent)), 0);

        View row = adapter.getView(0, null, parent);
        // Row 6 is TRIANGLE, LEFT, RIGHT, RIGHT, L2, L1, SQUARE. That gives 7 children, with RIGHT
        // at indices 2 and 3 and LEFT at 1.
        assertSame(row, adapter.getView(6, row, parent));
        assertEquals("Fast run", ((TextView) row.findViewById(R.id.cheatTitle)).getText().toString());
        ViewGroup buttons = buttons(row);
        assertEquals(7, buttons.getChildCount());
        // The same object as the one from the earlier, separate row shows that decoded bitmaps are
        // kept across getView calls, not decoded per image.
        assertSame(right, bitmap(buttons, 2));
        assertSame(right, bitmap(buttons, 3));
        assertNotSame(right, bitmap(buttons, 1));
        assertEquals(40, buttons.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsBothSidesAtTheRequestedSize() {
        // A sample size of 1 gives 80 in both checks, so this drawable is 80 by 80.
        int eightyPixels = R.drawable.xbox_a;
        // Traces: (41, 10) stops at once, since 80/2 = 40 < 41, so the size is 1 and the width is
        // 80. (40, 40) goes to 2, since 40 >= 40, and then stops at 80/4 = 20, giving 40. (10, 30)
        // is held by the height, since 20 < 30, and also gives 40. (10, 10) doubles to 8, since
        // 80/8 = 10, giving 10.
        assertEquals(80, Util.decodeSampledBitmapFromResource(context.getResources(), eightyPixels, 41, 10).getWidth());
        assertEquals(40, Util.decodeSampledBitmapFromResource(context.getResources(), eightyPixels, 40, 40).getWidth());
        assertEquals(40, Util.decodeSampledBitmapFromResource(context.getResources(), eightyPixels, 10, 30).getHeight());
        assertEquals(10, Util.decodeSampledBitmapFromResource(context.getResources(), eightyPixels, 10, 10).getWidth());
    }
}
