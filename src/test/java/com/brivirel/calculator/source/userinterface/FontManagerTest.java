/*
 * Checks under Robolectric that FontManager follows the font stored in the default shared
 * preferences: with nothing stored it gives the light Roboto asset, and after the bold choice is
 * committed it gives the bold one, both as a path and as the family of the typeface it builds.
 */
package com.brivirel.calculator.source.userinterface;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.brivirel.measure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the family name the Robolectric shadow records, which the test expects to equal the
     * asset path.
     */
    private static String asset(Typeface typeface) {
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    @Test
    public void followsTheStoredFontPreference() {
        FontManager fontManager = new FontManager();
        assertEquals("fonts/Roboto-Light.ttf", fontManager.getFont(context));
        assertEquals("fonts/Roboto-Light.ttf", asset(fontManager.getTypeFace(context)));

        // commit writes the change synchronously before the next assertion runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_pref_font), context.getString(R.string.font_bold)).commit();
        // The same FontManager instance is asked again, so it must read the preference on each
        // call rather than once.
        assertEquals("fonts/Roboto-Bold.ttf", fontManager.getFont(context));
        assertEquals("fonts/Roboto-Bold.ttf", asset(fontManager.getTypeFace(context)));
    }
}
