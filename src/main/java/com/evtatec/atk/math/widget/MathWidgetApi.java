package com.evtatec.atk.math.widget;

import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.evtatec.atk.core.CaptureInfo;

import java.util.List;

/**
 * What a program does with a MathWidget. Listeners are called on the main thread.
 */
public interface MathWidgetApi
{
  /** A typed symbol: its label, its box in view pixels, and whether it is only shown (transitory). */
  class Symbol
  {
    public final String label;
    public final RectF boundingBox;
    public final boolean transitory;

    public Symbol(String label, RectF boundingBox, boolean transitory)
    {
      this.label = label;
      this.boundingBox = boundingBox;
      this.transitory = transitory;
    }
  }

  /** What happens after recognition: nothing, the symbols laid out in the font, or that and solving. */
  enum RecognitionBeautification
  {
    BeautifyDisabled,
    BeautifyFontify,
    BeautifyFontifyAndSolve
  }

  enum AngleUnit
  {
    DEGREE,
    RADIAN
  }

  enum RoundingMode
  {
    ROUNDING,
    TRUNCATION
  }

  interface OnConfigureListener
  {
    void onConfigurationBegin(MathWidgetApi widget);

    /** On failure, getErrorString tells why. */
    void onConfigurationEnd(MathWidgetApi widget, boolean success);
  }

  interface OnRecognitionListener
  {
    void onRecognitionBegin(MathWidgetApi widget);

    void onRecognitionEnd(MathWidgetApi widget);
  }

  interface OnGestureListener
  {
    void onEraseGesture(MathWidgetApi widget, boolean partial);
  }

  interface OnPenListener
  {
    void onPenDown(MathWidgetApi widget, CaptureInfo captureInfo);

    void onPenMove(MathWidgetApi widget, CaptureInfo captureInfo);

    void onPenUp(MathWidgetApi widget, CaptureInfo captureInfo);

    void onPenAbort(MathWidgetApi widget);
  }

  interface OnSolvingListener
  {
    /** Whether the content uses an angle, so that the angle unit changes its result. */
    void onUsingAngleUnitChanged(MathWidgetApi widget, boolean used);
  }

  interface OnUndoRedoListener
  {
    void onUndoRedoStateChanged(MathWidgetApi widget);
  }

  boolean registerCertificate(byte[] certificate);

  void addSearchDir(String path);

  void clearSearchPath();

  void configure(String bundleName, String configName);

  void setOnConfigureListener(OnConfigureListener listener);

  String getErrorString();

  void release();

  void setOnRecognitionListener(OnRecognitionListener listener);

  void setOnGestureListener(OnGestureListener listener);

  void setOnPenListener(OnPenListener listener);

  void setOnSolvingListener(OnSolvingListener listener);

  void setOnUndoRedoListener(OnUndoRedoListener listener);

  /** A mask: 1 strike-through and scratch-out, 2 overwrite, 4 all of them. */
  void setGesturesEnabled(int gestureMask);

  String getResultAsText();

  String getResultAsLaTeX();

  String getResultAsMathML();

  /** Null while the widget is empty. */
  Bitmap getResultAsImage();

  List<Symbol> getResultAsSymbolList();

  void addSymbol(Symbol symbol, boolean undoable) throws IllegalArgumentException;

  void addSymbols(List<Symbol> symbols, boolean undoable) throws IllegalArgumentException;

  byte[] serialize();

  boolean unserialize(byte[] buffer);

  void penDown(CaptureInfo captureInfo);

  void penMove(CaptureInfo captureInfo);

  void penUp(CaptureInfo captureInfo);

  void penAbort();

  /** A stroke of at least three points, in view pixels. */
  void addStroke(List<CaptureInfo> captureInfos);

  void setTextColor(int color);

  void setTransientTextColor(int color);

  void setInkColor(int color);

  void setInkThickness(int thickness);

  void setBackgroundColor(int color);

  void setBackgroundDrawable(Drawable backgroundDrawable);

  void setDecimalsCount(int decimalsCount);

  void setBeautificationOption(RecognitionBeautification option);

  void setPalmRejectionEnabled(boolean enabled);

  void setPalmRejectionLeftHanded(boolean leftHanded);

  void setTypeface(Typeface typeface);

  void setItalicTypeface(Typeface italicTypeface);

  void setBaselineColor(int color);

  void setBaselineThickness(int thickness);

  void setBaselineStyle(DashPathEffect effect);

  void setPaddingRatio(float left, float top, float right, float bottom);

  AngleUnit getAngleUnit();

  void setAngleUnit(AngleUnit angleUnit);

  RoundingMode getRoundingMode();

  void setRoundingMode(RoundingMode roundingMode);

  void solve();

  boolean canUndo();

  boolean canRedo();

  void undo();

  void redo();

  void clear(boolean recordHistory);

  boolean isEmpty();

  boolean isBusy();

  void saveRestoreContent();
}
