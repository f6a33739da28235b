// Stands in for the native geometry engine's parameters (com.evtatec.atk.geom): no registry serves that engine.
package com.evtatec.atk.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a GeometryComponent, as a value: GeometryComponent.parameters() gives a copy,
 * and setParameters takes one.
 */
public class GeometryParameters
{
  public enum FloatParameter
  {
    TapDetectionDelay,
    EllipseRadiusRatio,
    SameLengthMarkerAngle,
    MinimumStrokeSize,
    PointDiameter,
    AngleMarkerRadius,
    AngleMarkerRadiusDifference,
    SameLengthMarkerSize,
    PerpendicularityMarkerSize,
    ParallelismMarkerSize,
    JunctionMarkerSize;

    public static FloatParameter swigToEnum(int value)
    {
      if (value < 0 || value >= values().length)
      {
        throw new IllegalArgumentException("No FloatParameter with value " + value);
      }
      return values()[value];
    }
  }

  public enum BooleanParameter
  {
    DotRecognition,
    ImplicitDisplayPersistency;

    public static BooleanParameter swigToEnum(int value)
    {
      if (value < 0 || value >= values().length)
      {
        throw new IllegalArgumentException("No BooleanParameter with value " + value);
      }
      return values()[value];
    }
  }

  /**
   * Constraint bits, combined into the masks of the enable and disable calls.
   */
  public enum ConstraintName
  {
    AngleAttraction(1),
    AngleEquality(2),
    LengthEquality(4),
    MidLengthEquality(8);

    private final int mValue;

    ConstraintName(int value)
    {
      mValue = value;
    }

    public int swigValue()
    {
      return mValue;
    }
  }

  private final float[] mFloatValues = new float[FloatParameter.values().length];
  private final boolean[] mBooleanValues = new boolean[BooleanParameter.values().length];
  private int mImplicitDetected;
  private int mExplicitDetected;
  private int mImplicitDisplayed;
  private int mExplicitDisplayed;
  private final List<String> mPrimitiveStyles = new ArrayList<>();
  private final List<String> mSameConstraintsColors = new ArrayList<>();

  public GeometryParameters()
  {
  }

  GeometryParameters(GeometryParameters other)
  {
    System.arraycopy(other.mFloatValues, 0, mFloatValues, 0, mFloatValues.length);
    System.arraycopy(other.mBooleanValues, 0, mBooleanValues, 0, mBooleanValues.length);
    mImplicitDetected = other.mImplicitDetected;
    mExplicitDetected = other.mExplicitDetected;
    mImplicitDisplayed = other.mImplicitDisplayed;
    mExplicitDisplayed = other.mExplicitDisplayed;
    mPrimitiveStyles.addAll(other.mPrimitiveStyles);
    mSameConstraintsColors.addAll(other.mSameConstraintsColors);
  }

  public void setValue(FloatParameter parameter, float value)
  {
    mFloatValues[parameter.ordinal()] = value;
  }

  public float value(FloatParameter parameter)
  {
    return mFloatValues[parameter.ordinal()];
  }

  public void setValue(BooleanParameter parameter, boolean value)
  {
    mBooleanValues[parameter.ordinal()] = value;
  }

  public boolean value(BooleanParameter parameter)
  {
    return mBooleanValues[parameter.ordinal()];
  }

  public void enableImplicitDetection(int constraints)
  {
    mImplicitDetected |= constraints;
  }

  public void disableImplicitDetection(int constraints)
  {
    mImplicitDetected &= ~constraints;
  }

  public void enableExplicitDetection(int constraints)
  {
    mExplicitDetected |= constraints;
  }

  public void disableExplicitDetection(int constraints)
  {
    mExplicitDetected &= ~constraints;
  }

  public void enableImplicitDisplay(int constraints)
  {
    mImplicitDisplayed |= constraints;
  }

  public void disableImplicitDisplay(int constraints)
  {
    mImplicitDisplayed &= ~constraints;
  }

  public void enableExplicitDisplay(int constraints)
  {
    mExplicitDisplayed |= constraints;
  }

  public void disableExplicitDisplay(int constraints)
  {
    mExplicitDisplayed &= ~constraints;
  }

  public int implicitDetected()
  {
    return mImplicitDetected;
  }

  public int explicitDetected()
  {
    return mExplicitDetected;
  }

  public int implicitDisplayed()
  {
    return mImplicitDisplayed;
  }

  public int explicitDisplayed()
  {
    return mExplicitDisplayed;
  }

  public void clearPrimitiveStyles()
  {
    mPrimitiveStyles.clear();
  }

  /**
   * Adds a style class of the document's style sheet to those new strokes are drawn with.
   */
  public void addPrimitiveStyles(String styleClass)
  {
    mPrimitiveStyles.add(styleClass);
  }

  /**
   * The style classes new strokes are drawn with, in the order they were added.
   */
  public List<String> primitiveStyles()
  {
    return new ArrayList<>(mPrimitiveStyles);
  }

  public void addSameConstraintsColors(String styleClass)
  {
    mSameConstraintsColors.add(styleClass);
  }
}
