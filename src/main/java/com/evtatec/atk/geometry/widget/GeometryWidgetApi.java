package com.evtatec.atk.geometry.widget;

import android.graphics.Bitmap;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.Point;

import java.util.List;

/**
 * The calls a program makes on a GeometryWidget, and the listeners it can set.
 */
public interface GeometryWidgetApi
{

	/**
	 * Boolean parameters of the geometry engine. GeometryWidget maps them to the engine's
	 * GeometryParameters.BooleanParameter by ordinal, so both list their constants in the same order.
	 */
	enum BooleanParameter
	{
		DotRecognition,
		ImplicitDisplayPersistency
	}

	/**
	 * Float parameters of the geometry engine. GeometryWidget maps them to the engine's
	 * GeometryParameters.FloatParameter by ordinal, so both list their constants in the same order.
	 */
	enum FloatParameter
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
		JunctionMarkerSize
	}

	/**
	 * Which set of constraints getEnabledConstraints and setEnabledConstraints work on.
	 */
	enum ConstraintBehavior
	{
		ImplicitDetection,
		ExplicitDetection,
		ImplicitDisplay,
		ExplicitDisplay
	}

	/**
	 * Constraint bits, combined into the masks of getEnabledConstraints and setEnabledConstraints.
	 * The values are those of the engine's GeometryParameters.ConstraintName.
	 */
	enum Constraint
	{
		NoConstraints(0),
		AngleAttraction(1),
		AngleEquality(2),
		LengthEquality(4),
		MidLengthEquality(8);

		private final int mValue;

		Constraint(int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}
	}

	interface OnConfigureListener
	{
		void onConfigurationBegin(GeometryWidgetApi widget);

		/**
		 * @param success <code>false</code> when the configuration failed: getErrorString tells why.
		 */
		void onConfigurationEnd(GeometryWidgetApi widget, boolean success);
	}

	interface OnRecognitionListener
	{
		void onRecognitionBegin(GeometryWidgetApi widget);

		void onRecognitionEnd(GeometryWidgetApi widget);
	}

	interface OnUndoRedoListener
	{
		/**
		 * canUndo and canRedo may have changed.
		 */
		void onUndoRedoStateChanged(GeometryWidgetApi widget);
	}

	/**
	 * The engine asks the program for a new value or label, which it gives back with setValue or
	 * setLabel and the same id.
	 */
	interface OnEditingListener
	{
		void onEditLengthValue(GeometryWidgetApi widget, float existingValue, Point position, long id);

		void onEditAngleValue(GeometryWidgetApi widget, float existingValue, Point position, long id);

		void onEditLabel(GeometryWidgetApi widget, String existingLabel, Point position, long id);
	}

	/**
	 * Pen events in view pixels. The CaptureInfo is reused for the next event: copy what you keep.
	 */
	interface OnPenListener
	{
		void onPenDown(GeometryWidgetApi widget, CaptureInfo captureInfo);

		void onPenMove(GeometryWidgetApi widget, CaptureInfo captureInfo);

		void onPenUp(GeometryWidgetApi widget, CaptureInfo captureInfo);

		void onPenAbort(GeometryWidgetApi widget);
	}

	boolean registerCertificate(byte[] certificate);

	void addSearchDir(String path);

	void clearSearchPath();

	void configure(String bundleName, String config);

	String getErrorString();

	void release();

	void setOnConfigureListener(OnConfigureListener listener);

	void setOnRecognitionListener(OnRecognitionListener listener);

	void setOnUndoRedoListener(OnUndoRedoListener listener);

	void setOnEditingListener(OnEditingListener listener);

	void setOnPenListener(OnPenListener listener);

	void penDown(CaptureInfo captureInfo);

	void penMove(CaptureInfo captureInfo);

	void penUp(CaptureInfo captureInfo);

	void penAbort();

	void addStroke(List<CaptureInfo> strokePoints);

	void clear(boolean all);

	boolean isEmpty();

	boolean canUndo();

	void undo();

	boolean canRedo();

	void redo();

	void setValue(long key, float value);

	void setLabel(long key, String valueString);

	boolean getBooleanValueForParameter(BooleanParameter parameterName);

	void setBooleanValueForParameter(BooleanParameter parameterName, boolean value);

	float getFloatValueForParameter(FloatParameter parameterName);

	void setFloatValueForParameter(FloatParameter parameterName, float value);

	int getEnabledConstraints(ConstraintBehavior behavior);

	void setEnabledConstraints(boolean status, int constraintsMask, ConstraintBehavior behavior);

	/**
	 * @param inkColor a style class of the document's style sheet (css/styles.css)
	 * @return <code>false</code> when the style sheet has no such class
	 */
	boolean setInkColor(String inkColor);

	/**
	 * @param inkThickness a style class of the document's style sheet (css/styles.css)
	 * @return <code>false</code> when the style sheet has no such class
	 */
	boolean setInkThickness(String inkThickness);

	void setInkDashed(boolean inkDashed);

	void setPalmRejectionEnabled(boolean enabled);

	void setPalmRejectionLeftHanded(boolean leftHanded);

	byte[] serialize();

	boolean unserialize(byte[] data);

	/**
	 * @return a bitmap of the content, or <code>null</code> when the widget is empty
	 */
	Bitmap getResultAsImage();
}
