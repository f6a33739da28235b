/*
 * Holds the math widget's display and solver settings as plain mutable fields. Each starts from a
 * Config value, except the beautification option and the two typeface names. Setters store what
 * they are given without checks, so ranges and nulls are up to the caller. Each typeface, regular
 * or italic, is stored together with its name, and both typeface getters return null until a
 * setter supplies a typeface.
 */
package com.evtatec.atk.math.widget;

import android.graphics.Typeface;

import com.evtatec.atk.math.AngleUnit;
import com.evtatec.atk.math.RoundingMode;
import com.evtatec.atk.math.widget.config.Config;

/**
 * The controller's settings, starting from Config. A typeface is kept with the name it is
 * registered under in FontManager; until one is set, that name is the bundled fonts' family.
 */
public class MathWidgetSettings
{
  private static final String DEFAULT_FONT_FAMILY = "Roboto";

  private int mTextColor = Config.TEXT_COLOR_DEFAULT;
  private int mTransientTextColor = Config.TEXT_COLOR_SELECTED;
  private int mInkColor = Config.INK_COLOR_DEFAULT;
  /**
   * The cast to int drops any fractional part of the configured width instead of rounding it.
   */
  private int mInkThickness = (int) Config.INK_WIDTH;
  private float mPaddingRatioLeft = Config.PADDING_RATIO_LEFT;
  private float mPaddingRatioTop = Config.PADDING_RATIO_TOP;
  private float mPaddingRatioRight = Config.PADDING_RATIO_RIGHT;
  private float mPaddingRatioBottom = Config.PADDING_RATIO_BOTTOM;
  private int mDecimalsCount = Config.SOLVER_DECIMAL_COUNT;
  private AngleUnit mAngleUnit = Config.SOLVER_ANGLE_UNIT;
  private RoundingMode mRoundingMode = Config.SOLVER_ROUNDING_MODE;
  /**
   * Starts disabled regardless of Config, so results are neither fontified nor solved until a
   * caller picks another option.
   */
  private MathWidgetApi.RecognitionBeautification mBeautificationOption = MathWidgetApi.RecognitionBeautification.BeautifyDisabled;
  private Typeface mTypeface;
  /**
   * Paired with mTypeface: while mTypeface is still null, this name already reports the default
   * family.
   */
  private String mTypefaceName = DEFAULT_FONT_FAMILY;
  private Typeface mItalicTypeface;
  private String mItalicTypefaceName = DEFAULT_FONT_FAMILY;

  public int getTextColor()
  {
    return mTextColor;
  }

  public void setTextColor(int textColor)
  {
    mTextColor = textColor;
  }

  public int getTransientTextColor()
  {
    return mTransientTextColor;
  }

  public void setTransientTextColor(int transientTextColor)
  {
    mTransientTextColor = transientTextColor;
  }

  public int getInkColor()
  {
    return mInkColor;
  }

  public void setInkColor(int inkColor)
  {
    mInkColor = inkColor;
  }

  public int getInkThickness()
  {
    return mInkThickness;
  }

  public void setInkThickness(int inkThickness)
  {
    mInkThickness = inkThickness;
  }

  public float getPaddingRatioLeft()
  {
    return mPaddingRatioLeft;
  }

  /**
   * Each side is set on its own; the four ratios are not checked against each other.
   */
  public void setPaddingRatioLeft(float ratio)
  {
    mPaddingRatioLeft = ratio;
  }

  public float getPaddingRatioTop()
  {
    return mPaddingRatioTop;
  }

  public void setPaddingRatioTop(float ratio)
  {
    mPaddingRatioTop = ratio;
  }

  public float getPaddingRatioRight()
  {
    return mPaddingRatioRight;
  }

  public void setPaddingRatioRight(float ratio)
  {
    mPaddingRatioRight = ratio;
  }

  public float getPaddingRatioBottom()
  {
    return mPaddingRatioBottom;
  }

  public void setPaddingRatioBottom(float ratio)
  {
    mPaddingRatioBottom = ratio;
  }

  public int getDecimalsCount()
  {
    return mDecimalsCount;
  }

  public void setDecimalsCount(int decimalsCount)
  {
    mDecimalsCount = decimalsCount;
  }

  /**
   * Always '.', with no field behind it and no setter.
   */
  public char getDecimalsSeparator()
  {
    return '.';
  }

  public AngleUnit getAngleUnit()
  {
    return mAngleUnit;
  }

  public void setAngleUnit(AngleUnit angleUnit)
  {
    mAngleUnit = angleUnit;
  }

  public RoundingMode getRoundingMode()
  {
    return mRoundingMode;
  }

  public void setRoundingMode(RoundingMode roundingMode)
  {
    mRoundingMode = roundingMode;
  }

  public MathWidgetApi.RecognitionBeautification getBeautificationOption()
  {
    return mBeautificationOption;
  }

  public void setBeautificationOption(MathWidgetApi.RecognitionBeautification option)
  {
    mBeautificationOption = option;
  }

  public Typeface getTypeface()
  {
    return mTypeface;
  }

  public String getTypefaceName()
  {
    return mTypefaceName;
  }

  /**
   * Typeface and name are replaced together, so the name keeps describing the stored typeface.
   * Passing null clears the typeface but still stores the given name.
   */
  public void setTypeface(Typeface typeface, String name)
  {
    mTypeface = typeface;
    mTypefaceName = name;
  }

  public Typeface getItalicTypeface()
  {
    return mItalicTypeface;
  }

  public String getItalicTypefaceName()
  {
    return mItalicTypefaceName;
  }

  /**
   * Same pairing as setTypeface, for the italic face.
   */
  public void setItalicTypeface(Typeface typeface, String name)
  {
    mItalicTypeface = typeface;
    mItalicTypefaceName = name;
  }
}
