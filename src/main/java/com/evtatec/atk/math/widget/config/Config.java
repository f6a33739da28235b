package com.evtatec.atk.math.widget.config;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.evtatec.atk.math.AngleUnit;
import com.evtatec.atk.math.RoundingMode;

@SuppressWarnings("SameParameterValue")
public final class Config
{
  /** Equation resource name. */
  public static final String EQUATION_RESOURCE = "Calculator";

  /** Recognition timeout. */
  public static final long RECOGNITION_TIMEOUT = 0;

  /** Padding between bounding boxes. */
  public static final float PADDING_RATIO_LEFT = 0.1f;
  public static final float PADDING_RATIO_TOP = 0.1f;
  public static final float PADDING_RATIO_RIGHT = 0.1f;
  public static final float PADDING_RATIO_BOTTOM = 0.1f;
  public static final float INSERTION_ZONE_WIDTH = 0.9f;

  /** Baseline. */
  public static final int BASELINE_COLOR = 0xFFAAAAAA;
  public static final float BASELINE_POSITION = 105f;
  public static final float BASELINE_HEIGHT = 10f;
  public static final float BASELINE_THICKNESS = 2f;
  public static final float BASELINE_THICKNESS_MIN = 1f;
  public static final float BASELINE_THICKNESS_MAX = 5f;

  /** Cursor. */
  public static final int CURSOR_COLOR = 0xFF000000;
  public static final int CURSOR_FADE_IN_DURATION = 350;
  public static final int CURSOR_FADE_OUT_DURATION = 350;
  public static final int CURSOR_FADE_IN_START_OFFSET = 500;
  public static final int CURSOR_FADE_OUT_START_OFFSET = 350;
  public static final int CURSOR_MINIMUM_WIDTH = 1; // pixels
  public static final float CURSOR_MARGIN_TOP = 40.0f;
  public static final float CURSOR_MARGIN_BOTTOM = 45.0f;

  /** Text sizes in dp. */
  public static final float[] TEXT_SIZES = {40, 60, 80, 100, 120};

  /** Default and selected text color. */
  public static final int TEXT_COLOR_DEFAULT = 0xFF000000;
  public static final int TEXT_COLOR_SELECTED = 0xFF33B5E5;

  /** Text offset between baseline and text bounding box ; this value depends of the font. */
  public static final float TEXT_OFFSET = 50f;

  /** Ink color and width. */
  public static final float INK_WIDTH = 5f;
  public static final float INK_WIDTH_MIN = 1f;
  public static final float INK_WIDTH_MAX = 10f;
  public static final int INK_COLOR_DEFAULT = 0xFF000000;
  public static final int INK_COLOR_SELECTED = 0xFF33B5E5;

  /** Insertion time out in milliseconds (used for delayed auto-layout). */
  public static final int AUTO_LAYOUT_DELAY = 3000;

  /** Layout threshold for correction (should be proportional to the font size). */
  public static final float CORRECTION_MIN_OVERSCROLL_WIDTH = 0.5f;

  /** Selection time out in milliseconds. */
  public static final int HANDLE_FADE_OUT_DELAY = 4000;
  public static final int HANDLE_FADE_OUT_DELAY_MIN = 100;
  public static final int HANDLE_FADE_OUT_DELAY_MAX = 10000;
  public static final int HANDLE_FADE_OUT_DURATION = 1000;
  public static final float HANDLE_SCROLL_MARGIN_LEFT = 100;
  public static final float HANDLE_SCROLL_MARGIN_RIGHT = 100;
  public static final int HANDLE_INVISIBLE_ACTIVE_DURATION = 250;
  /**
   * The delays shrink from 250 down to 50.
   */
  public static final int[] HANDLE_SCROLL_REPEAT_DELAYS = {250, 181, 132, 98, 76, 63, 55, 52, 50};

  /** Insertion cursor auto-scrolling. */
  public static final int AUTO_SCROLL_DELAY_LEFT = 4000; // in ms
  public static final int AUTO_SCROLL_DELAY_RIGHT = 600; // in ms
  public static final int AUTO_SCROLL_DELAY_MIN = 300; // in ms
  public static final int AUTO_SCROLL_DELAY_MAX = 10000; // in ms
  public static final float AUTO_SCROLL_RATIO_LEFT = 0.2f;
  public static final float AUTO_SCROLL_RATIO_RIGHT = 0.8f;
  public static final float AUTO_SCROLL_MARGIN = 40.0f; // in pixels
  public static final float AUTO_SCROLL_MARGIN_MIN = 0.0f; // in pixels
  public static final float AUTO_SCROLL_MARGIN_MAX = 400.0f; // in pixels

  /** Typeset time out in milliseconds (used for delayed auto-typeset). */
  public static final int AUTO_TYPESET_DELAY = 1000;
  public static final int AUTO_TYPESET_DELAY_MIN = 100;
  public static final int AUTO_TYPESET_DELAY_MAX = 10000;

  /** Transient space reset (used to disable the insertion of transient symbol). */
  public static final int TRANSIENT_SPACE_RESET_DELAY = 500;

  /** Writing area color and width in pixels. */
  public static final int WRITING_AREA_COLOR = Color.WHITE;
  public static final int WRITING_AREA_WIDTH = 32768;

  /** Solver parameters. */
  public static final int SOLVER_DECIMAL_COUNT = 3;
  public static final AngleUnit SOLVER_ANGLE_UNIT = AngleUnit.AngleDegree;
  public static final RoundingMode SOLVER_ROUNDING_MODE = RoundingMode.Truncation;

  /** Pinch gesture. */
  public static final float PINCH_GESTURE_SPAN_THRESHOLD_MIN = 300f;
  public static final float PINCH_GESTURE_SPAN_THRESHOLD_MAX = 400f;


  public static float getDimension(float value, DisplayMetrics displayMetrics)
  {
    // COMPLEX_UNIT_DIP multiplies by the display density, so 40 dp at density 2.0 gives 80 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
  }


  /**
   * Builds a new array on each call, so TEXT_SIZES itself is never changed here; at density 1.5 it
   * gives {60, 90, 120, 150, 180}.
   */
  public static float[] getTextSizes(DisplayMetrics displayMetrics)
  {
    final int textSizeCount = TEXT_SIZES.length;
    float[] textSizes = new float[textSizeCount];

    for (int i = 0; i < textSizeCount; i++)
    {
      textSizes[i] = Config.getDimension(TEXT_SIZES[i], displayMetrics);
    }

    return textSizes;
  }
}
