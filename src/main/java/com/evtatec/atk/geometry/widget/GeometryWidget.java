package com.evtatec.atk.geometry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evtatec.atk.core.ActiveArea;
import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.Content;
import com.evtatec.atk.core.ContentFieldType;
import com.evtatec.atk.core.Document;
import com.evtatec.atk.core.EngineError;
import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.IContentListener;
import com.evtatec.atk.core.IDocumentListener;
import com.evtatec.atk.core.InkStyle;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.ModelLock;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.Selection;
import com.evtatec.atk.core.VO_INK_T;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.geom.GeometryComponent;
import com.evtatec.atk.geom.GeometryParameters;
import com.evtatec.atk.geom.IGeometryListener;
import com.evtatec.atk.geometry.widget.export.PictureExporter;
import com.evtatec.atk.geometry.widget.utils.FontManager;
import com.evtatec.atk.geometry.widget.views.GeometryView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The GeometryWidget is the main class you will use to interact with the
 * GeometryWidget.<br/>
 * You will use listener to be notified of the widget state changed. Once you
 * are ready to launch the analysing process, you will
 * use one of the {@link #configure(String, String)} methods, depending on your
 * need.
 * 
 * @see OnConfigureListener
 */
public class GeometryWidget extends RelativeLayout implements GeometryWidgetApi, IContentListener, IGeometryListener 
{
	
	/**
	 * The current Debug flag.
	 */
	private static final boolean DBG = false;
	
	private static final String TAG = "GeometryWidget";
	
	private static final String TMP_FILENAME = ".GeometryWidget";
	
	private static final String TMP_FILENAME_EXTENSION = ".backup";
	
	private static final long TIMEOUT_DOCUMENT_SAVE = 2000L;
	
	private static final int GEOMETRY_WIDGET_PRODUCT_ID = 40395910;
	
	private static final boolean ENABLE_REPLAY = false;

	private static final boolean RECORD_VS_REPLAY = true;

	/**
	 * Flag to check if 'registerCertificate' has been called.
	 */
	private boolean mCertificateRegistered;

	private Context mContext;
	
	private Handler mMainHandler;
	
	/**
	 * The view that displays the widget.
	 */
	private GeometryView mGeometryView;

	/**
	 * The GeometryComponent holding the geometry recognition results.
	 */
	private GeometryComponent mGeometryComponent;
	
	private NotificationHandler mNotifyHandler;

	/**
	 * The document holding the page used by the GeometryComponent.
	 */
	private Document mDocument;

	/**
	 * This is the list of configuration search dirs
	 */
	private final List<String> mResourcesPath;
	
	private Object mLock;

	/**
	 * Engine context.
	 */
	private com.evtatec.atk.core.Context mEngineContext;
	
	/**
	 * The Content used to recognize the current ink content.
	 */
	private Content mContent;
	
	/**
	 * Text string reporting detected error during .atk initialization.
	 */
	private String mErrorString;
	
	/**
	 * Parameters that apply to the Geometry Component.
	 */
	private GeometryParameters mParams;
	
	/**
	 * Bundle name of the .atk configuration.
	 */
	private String mBundleName;
	
	/**
	 * Configuration name used to configure the content field.
	 */
	private String mConfig;
	
	private String mInkColor;
	private String mInkThickness;
	private boolean mInkDashed;
	private boolean mPalmRejection;
	private boolean mPalmRejectionLeftHanded;

	/**
	 * Callback that listen for the engine initialization process.
	 */
	private OnConfigureListener mOnConfigureListener;
	
	/**
	 * Callback that listens for recognition events.
	 */
	private OnRecognitionListener mOnRecognitionListener;
	
	/**
	 * Callback that listens for value and label editing requests.
	 */
	private OnEditingListener mOnEditingListener;
	
	/**
	 * Callback that listens for undo/redo state changes.
	 */
	private OnUndoRedoListener mOnUndoRedoListener;
	
	/**
	 * Callback that listens for the user's pen events.
	 */
	private OnPenListener mOnPenListener;
	
	/**
	 * Passes the user's touches on; set on each view the widget builds.
	 */
	private OnPrivatePenListener mOnPrivatePenListener;
	
	public interface OnPrivatePenListener
	{

		/**
		 * Callback when the a {@link CaptureInfo} pen down occurs in the widget
		 * 
		 * @param capture The captured pen down coordinates.
		 * @param implicitPenDown <code>true</code> if pen down occurs during
		 *            the implicit drawing<br/>
		 *            <code>false</code> otherwise.
		 */
		void onPenDown(CaptureInfo capture, boolean implicitPenDown);

		/**
		 * Callback when a {@link CaptureInfo} pen move occurs in the widget
		 * 
		 * @param capture The captured pen move coordinates
		 * @param implicitPenDown <code>true</code> if pen move occurs during the
		 *            implicit drawing<br/>
		 *            <code>false</code> otherwise.
		 */
		void onPenMove(CaptureInfo capture, boolean implicitPenDown);

		/**
		 * Callback when a {@link CaptureInfo} pen up occurs in the widget
		 * 
		 * @param capture The captured pen up coordinates
		 * @param implicitPenDown <code>true</code> if pen up occurs during the
		 *            implicit drawing<br/>
		 *            <code>false</code> otherwise.
		 */
		void onPenUp(CaptureInfo capture, boolean implicitPenDown);

		/**
		 * Callback when a pen abort occurs in the widget.
		 * 
		 * @param implicitPenDown <code>true</code> if pen abort occurs during
		 *            the implicit drawing<br/>
		 *            <code>false</code> otherwise.
		 */
		void onPenAbort(boolean implicitPenDown);
	}

	public GeometryWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mCertificateRegistered = false;
		// The list is created here rather than in construct, so it exists in edit mode too.
		mResourcesPath = new ArrayList<String>();
		
		mInkDashed = false;
		mPalmRejection = false;
		mPalmRejectionLeftHanded = false;

		// In the layout editor, construct is skipped, so the view, handler and engine setup do not
		// exist there.
		if (!isInEditMode()) 
		{
			construct(context);
		}
	}

	public GeometryWidget(Context context)
	{
		this(context, null);
	}

	public GeometryWidget(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Rebuild the primitive styles (dashed, color, thickness) of the
	 * GeometryComponent from the current ink settings.
	 */
	protected void applyPrimitiveStyles()
	{
		if (mGeometryComponent == null)
		{
			return;
		}
		
		GeometryParameters params = mGeometryComponent.parameters();
		// All primitive styles are rebuilt from scratch in the order dashed, color, thickness.
		// Changing one ink setting reapplies the others. Null or empty color and thickness are
		// left out.
		params.clearPrimitiveStyles();
		if (mInkDashed)
		{
			params.addPrimitiveStyles("primitiveDashedBrush");
		}
		if ((mInkColor != null) && (mInkColor.length() > 0))
		{
			params.addPrimitiveStyles(mInkColor);
		}
		if ((mInkThickness != null) && (mInkThickness.length() > 0))
		{
			params.addPrimitiveStyles(mInkThickness);
		}
		mGeometryComponent.setParameters(params);
	}
	
	@Override
	public boolean setInkColor(String inkColor)
	{
		if (inkColor == null)
		{
			return false;
		}
		
		if (mInkColor != inkColor)
		{
			Page page = mDocument.getPage(0);
			if (!page.valid())
			{
				return false;
			}
			Layout layout = page.getLayout();
			if (!layout.valid())
			{
				return false;
			}
			
			// reject styles the layout cannot resolve
			try
			{
				layout.resolveStyle(VO_INK_T.InkStroke.swigValue(), inkColor);
			}
			catch (EngineError e)
			{
				return false;
			}
			
			mInkColor = inkColor;
			applyPrimitiveStyles();
		}
		return true;
	}
	
	@Override
	public boolean setInkThickness(String inkThickness)
	{
		if (inkThickness == null)
		{
			return false;
		}
		
		if (mInkThickness != inkThickness)
		{
			Page page = mDocument.getPage(0);
			if (!page.valid())
			{
				return false;
			}
			Layout layout = page.getLayout();
			if (!layout.valid())
			{
				return false;
			}
			
			// reject styles the layout cannot resolve
			try
			{
				layout.resolveStyle(VO_INK_T.InkStroke.swigValue(), inkThickness);
			}
			catch (EngineError e)
			{
				return false;
			}
			
			mInkThickness = inkThickness;
			applyPrimitiveStyles();
		}
		return true;
	}
	
	@Override
	public void setInkDashed(boolean inkDashed)
	{
		if (mInkDashed != inkDashed)
		{
			mInkDashed = inkDashed;
			applyPrimitiveStyles();
		}
	}

	private void construct(Context context)
	{
		mLock = new Object();
		mNotifyHandler = new NotificationHandler(this);
		mContext = context;

		mGeometryView = new GeometryView(context);
		addView(mGeometryView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			setLayerType (LAYER_TYPE_SOFTWARE, null);
		}
		
		// Engine callbacks post UI work through this main-looper handler.
		mMainHandler = new Handler(context.getMainLooper());
		
		mParams = new GeometryParameters();
		
		//default geometry parameters set up
		mParams.setValue(GeometryParameters.FloatParameter.TapDetectionDelay, 200);
		
		mParams.setValue(GeometryParameters.FloatParameter.EllipseRadiusRatio, 1.5f);
		
		mParams.setValue(GeometryParameters.FloatParameter.SameLengthMarkerAngle, 45);
		
		mParams.setValue(GeometryParameters.BooleanParameter.DotRecognition, true);
		
		//Default Geometry parameter -> define the minimum size for the segment diameter
		mParams.setValue(GeometryParameters.FloatParameter.MinimumStrokeSize, 5.5f);
		
		//set default value for points render's size
		mParams.setValue(GeometryParameters.FloatParameter.PointDiameter, 2);
		
		//set default value for angle marker's radius
		mParams.setValue(GeometryParameters.FloatParameter.AngleMarkerRadius, 8);
		
		//set default value for angle marker's radius difference
		mParams.setValue(GeometryParameters.FloatParameter.AngleMarkerRadiusDifference, 1.5f);
		
		//set default value for same length marker's size
		mParams.setValue(GeometryParameters.FloatParameter.SameLengthMarkerSize, 3.5f);
		
		//set default value for perpendicularity marker's size
		mParams.setValue(GeometryParameters.FloatParameter.PerpendicularityMarkerSize , 3.0f);
		
		//set default value for parallel marker's size
		mParams.setValue(GeometryParameters.FloatParameter.ParallelismMarkerSize , 2.75f);

		//set default value for junction marker's size
		mParams.setValue(GeometryParameters.FloatParameter.JunctionMarkerSize , 2.5f);
		
		//Default Geometry parameters for implicit detection
		mParams.enableImplicitDetection(GeometryParameters.ConstraintName.AngleAttraction.swigValue());
		mParams.enableImplicitDetection(GeometryParameters.ConstraintName.AngleEquality.swigValue());
		mParams.enableImplicitDetection(GeometryParameters.ConstraintName.LengthEquality.swigValue());
		mParams.enableImplicitDetection(GeometryParameters.ConstraintName.MidLengthEquality.swigValue());
		
		//default colors of the detection of angle and length equality
		mParams.addSameConstraintsColors("sameConstraintsColor1");
		mParams.addSameConstraintsColors("sameConstraintsColor2");
		mParams.addSameConstraintsColors("sameConstraintsColor3");
		mParams.addSameConstraintsColors("sameConstraintsColor4");
		mParams.addSameConstraintsColors("sameConstraintsColor5");
		mParams.addSameConstraintsColors("sameConstraintsColor6");
		mParams.addSameConstraintsColors("sameConstraintsColor7");
		mParams.addSameConstraintsColors("sameConstraintsColor8");
		mParams.addSameConstraintsColors("sameConstraintsColor9");
		
		/*
		 * Put an OnPrivatePenlistener on GeometryView to receive raw data
		 * event from the user
		 */
		mOnPrivatePenListener = new OnPrivatePenListener()
		{

			@Override
			public void onPenDown(final CaptureInfo capture, boolean implicitPenDown)
			{
				// Only explicit pen events reach the public pen listener. The implicit view is
				// hidden while a stroke is drawn and shown again on pen up.
				if (!implicitPenDown && (mNotifyHandler.getOnPenListener() != null))
				{
					mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(8, capture));
				}
				mGeometryView.enableImplicitView(false);
			}

			@Override
			public void onPenMove(final CaptureInfo capture, boolean implicitPenDown)
			{
				if (!implicitPenDown && (mNotifyHandler.getOnPenListener() != null))
				{
					mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(9, capture));
				}
			}

			@Override
			public void onPenUp(final CaptureInfo capture, boolean implicitPenDown)
			{
				if (!implicitPenDown && (mNotifyHandler.getOnPenListener() != null))
				{
					mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(7, capture));
				}
				mGeometryView.enableImplicitView(true);
			}

			@Override
			public void onPenAbort(boolean implicitPenDown)
			{
				if (!implicitPenDown && (mNotifyHandler.getOnPenListener() != null))
				{
					mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(10));
				}
			}
			
		};
		mGeometryView.setOnPrivatePenListener(mOnPrivatePenListener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.evtatec.atk.core.IContentListener#configurationStart(com.evtatec.atk
	 * .core.Content, java.lang.String)
	 */
	@Override
	public void configurationStart(Content content, String element)
	{
		try
		{
			String expectedPath = GeometryComponent.DEFAULT_ACTIVE_AREA() + "/" 
					+ GeometryComponent.CONTENT_FIELD();
			
			// Only the geometry content field's path changes the error string or notifies; other
			// elements are ignored.
			if (element.equals(expectedPath))
			{
				mErrorString = null;
				mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(1, null));
			}
		}
		finally
		{
			// Each content callback deletes the Content it receives, even when the element is not
			// the geometry field. This keeps the user-object count that release checks from
			// growing.
			if (content != null)
			{
				content.delete();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.evtatec.atk.core.IContentListener#configurationEnd(com.evtatec.
	 * atk.core.Content, java.lang.String)
	 */
	@Override
	public void configurationEnd(Content content, String element)
	{
		try
		{
			if (content != null)
			{
				content.delete();
			}
			
			String expectedPath = GeometryComponent.DEFAULT_ACTIVE_AREA() + "/" 
					+ GeometryComponent.CONTENT_FIELD();
			
			if (element.equals(expectedPath))
			{
				// A successful configuration replaces any earlier message, including the
				// missing-resources one set in _open.
				mErrorString = "no error";
				mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(2, true));
				mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(12, true));
			}
		}
		finally
		{
			if (content != null)
			{
				content.delete();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.evtatec.atk.core.IContentListener#onError(com.evtatec.atk.core.
	 * Content, java.lang.String, int)
	 */
	@Override
	public void onError(Content content, String element, int errors)
	{
		try
		{
			String expectedPath = GeometryComponent.DEFAULT_ACTIVE_AREA() + "/" 
					+ GeometryComponent.CONTENT_FIELD();
			
			if (element.equals(expectedPath))
			{
				// The error text comes from the engine error code, and both notifications carry
				// false.
				mErrorString = new EngineError(errors).getMessage();
				mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(2, false));
				mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(12, false));
			}
		}
		finally
		{
			if (content != null)
			{
				content.delete();
			}
		}
	}

	@Override
	public void recognitionStart(Content content, String element)
	{
		if (content != null)
		{
			content.delete();
		}
	}

	@Override
	public void recognitionUpdate(Content content, String element, ContentFieldType fieldType)
	{
		if (content != null)
		{
			content.delete();
		}
	}

	@Override
	public void recognitionEnd(Content content, String element)
	{
		if (content != null)
		{
			content.delete();
		}
	}

	@Override
	public void recognitionStart(Content content, ActiveArea activeArea)
	{
		if (content != null)
		{
			content.delete();
		}
		
		if (activeArea != null)
		{
			activeArea.delete();
		}
	}

	@Override
	public void recognitionEnd(Content content, ActiveArea activeArea)
	{
		if (content != null)
		{
			content.delete();
		}
		
		if (activeArea != null)
		{
			activeArea.delete();
		}
	}

	@Override
	public void recognitionStart(Content content, Page page)
	{
		if (content != null)
		{
			content.delete();
		}
		
		if (page != null)
		{
			page.delete();
		}
	}

	@Override
	public void recognitionEnd(Content content, Page page)
	{
		if (content != null)
		{
			content.delete();
		}
		
		if (page != null)
		{
			page.delete();
		}
	}
	
	/**
	 * Set up the listener which will be notify for engine's initialization
	 * state.
	 * @param listener the listener
	 *            
	 */
	@Override
	public void setOnConfigureListener(OnConfigureListener listener)
	{
		mOnConfigureListener = listener;
		mNotifyHandler.setOnConfigureListener(mOnConfigureListener);
	}

	/**
	 * Registers a certificate for licensed usage of the GeometryWidget.<br/>
	 * Trying to call this method with a certificate different from previous
	 * usage of this method will have no effect and the API will return
	 * <code>true</code>.
	 * @param certificate The certificate to register
	 * @return <code>true</code> if certificate registering is successful<br/>
	 *         <code>false</code> otherwise.
	 */
	@Override
	public boolean registerCertificate(byte[] certificate)
	{
		// Once registered, later calls return true without using the new certificate. Only release
		// clears the flag.
		if (mCertificateRegistered)
		{
			return true;
		}

		try
		{
			// The flag is set only after getInstance succeeds; a thrown EngineError leaves the
			// widget unregistered.
			mEngineContext = com.evtatec.atk.core.Context.getInstance(certificate, GEOMETRY_WIDGET_PRODUCT_ID, mContext);
			mCertificateRegistered = true;
			mEngineContext.setUserObjectCountLimit(0);
		}
		catch (EngineError e1)
		{
			return false;
		}

		return true;
	}

	@Override
	public void addSearchDir(String path)
	{
		if ((path != null) && !path.isEmpty())
		{
			boolean isPathContained = false;
			// Paths are compared with equals, so a duplicate string is ignored. The list is
			// replayed into every Content that _open creates. If one is already configured, it
			// also gets the path immediately.
			for (String resourcesPath_it : mResourcesPath)
			{
				if (resourcesPath_it.equals(path))
				{
					isPathContained = true;
				}
			}
			
			if (!isPathContained)
			{
				if (mContent != null)
				{
					mContent.addConfigurationSearchDir(path);
				}
				mResourcesPath.add(path);
			}
		}
	}
	
	/**
	 * Clear the search dir path which point included files
	 */
	@Override
	public void clearSearchPath()
	{
		if (mContent != null)
		{
			mContent.clearSearchPath();
		}
		// Clearing the list as well stops the next _open from adding the old dirs back.
		mResourcesPath.clear();
	}
	
	@Override
	public void configure(String bundleName, String config)
	{
		mBundleName = bundleName;
		mConfig = config;
		
		_open(null);
	}
	
	@Override
	public void release()
	{
		_close();
		if (mContent != null)
		{
			mContent.delete();
			mContent = null;
		}
		if (mNotifyHandler != null)
		{
			mNotifyHandler.release();
			mNotifyHandler = null;
		}
		mResourcesPath.clear();
		removeView(mGeometryView);
		mGeometryView.delete();
		mGeometryView = null;

		// The engine context is deleted only when no user objects are still alive. Collecting and
		// finalizing first gives unreferenced wrapper objects their chance to run before the count
		// is read. If the count is not zero, the context is left alive and only the registration
		// flag is reset.
		System.gc();
		System.runFinalization();
		
		long count = mEngineContext.getUserObjectCount();
		if (count == 0)
		{
			try
			{
				mEngineContext.delete();
			}
			catch (EngineError e)
			{
				Log.e(TAG, "Can't release engine (" + count + " User Objects alive)", e);
			}
		}
		
		mCertificateRegistered = false;
	}

	/**
	 * get the error string that point to error reported during widget's
	 * configuration phase
	 * @return error string or null if none has been reported.
	 */
	@Override
	public String getErrorString()
	{
		return mErrorString;
	}
	
	/** 
	 * Set up the listener which will be notified for recognition states.
	 * @param listener The listener
	 */
	@Override
	public void setOnRecognitionListener(OnRecognitionListener listener)
	{
		mOnRecognitionListener = listener;
		mNotifyHandler.setOnRecognitionListener(mOnRecognitionListener);
	}
	
	/**
	 * Get the serialized recognition result as byte array.
	 * @return The serialized array
	 */
	@Override
	public byte[] serialize()
	{
		final Object monitor = new Object();
		final AtomicBoolean saved = new AtomicBoolean();
		IDocumentListener listener = new IDocumentListener()
		{
			@Override
			public void documentSaved(Document document, boolean asynchronous)
			{
				try
				{
					synchronized (monitor)
					{
						saved.set(true);
						monitor.notifyAll();
					}
				}
				finally
				{
					// Every Document handed to this listener is deleted, including in callbacks
					// that otherwise do nothing, so no wrapper stays counted as a live user
					// object.
					document.delete();
				}
			}

			@Override
			public void documentSavedToTemp(Document document, boolean asynchronous)
			{
				if (document != null)
				{
					document.delete();
				}
			}

			@Override
			public void documentSavedAs(Document document, String filePath, boolean asynchronous)
			{
				if (document != null)
				{
					document.delete();
				}
			}

			@Override
			public void documentPageNumberChanged(Document document, int page, boolean asynchronous)
			{
				if (document != null)
				{
					document.delete();
				}
			}

			@Override
			public void documentPageImported(Document document, Page page, boolean asynchronous)
			{
				if (document != null)
				{
					document.delete();
				}
			}

			@Override
			public void documentPathChanged(Document document, String filePath, boolean asynchronous)
			{
				if (document != null)
				{
					document.delete();
				}
			}

			@Override
			public void documentError(Document document, String filePath, int errors)
			{
				if (document != null)
				{
					document.delete();
				}
			}
		};
		
		mDocument.addListener(listener);
		mDocument.save();
		
		//block the current thread until the Document has been saved or the timeout elapses
		synchronized (monitor)
		{
			try
			{
				// The flag, set under the same lock, tells a save that ended before the wait. The
				// wait ends after at most TIMEOUT_DOCUMENT_SAVE (2000 ms); an unfinished save gives
				// null, like an interrupted wait.
				if (!saved.get())
				{
					monitor.wait(TIMEOUT_DOCUMENT_SAVE);
				}
			}
			catch (InterruptedException e)
			{
				Log.e(TAG, "serialize: interrupted exception while waiting for the Document to be saved");
				return null;
			}
		}
		mDocument.removeListener(listener);
		if (!saved.get())
		{
			return null;
		}
		
		File file = mDocument.getFile();
		byte[] buffer = null;
		try
		{
			FileInputStream fis = new FileInputStream(file);
			buffer = new byte[(int) file.length()];
			fis.read(buffer);
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Load a new recognition result from a byte array.
	 * @param data The recognition result as byte array
	 * @return <code>true</code> if the loading process is successful<br/>
	 *         <code>false</code> if not.
	 */
	@Override
	public boolean unserialize(byte[] data)
	{
		// The millisecond timestamp keeps successive temporary files from reusing the same name in
		// the cache dir.
		File tmpFile = new File(getContext().getCacheDir().getAbsolutePath() + File.separator
				+ TMP_FILENAME + "-" + System.currentTimeMillis() + TMP_FILENAME_EXTENSION);
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
			fileOutputStream.write(data);
			fileOutputStream.flush();
			fileOutputStream.close();
			
			// The written temporary file becomes the document's file and is deleted by _close. The
			// result only reports whether the Document could be opened; configuration outcome
			// arrives later through the listener.
			return _open(tmpFile);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

	private void _close()
	{
		if (mGeometryView != null)
		{
			// Teardown runs opposite to _open. The view and the component, both built on page 0,
			// go before the document the page comes from. The document's backing file is deleted
			// before the document is removed.
			mGeometryView.release();
		}
		
		if (mGeometryComponent != null)
		{
			mGeometryComponent.delete();
			mGeometryComponent = null;
		}
		
		if (mDocument != null)
		{
			Page page = mDocument.getPage(0);
			if (page !=null)
			{
			Content content = page.getContent();
			content.removeListener(this);
			content.delete();
			page.delete();
			}
			
			File file = mDocument.getFile();
			if ((file != null) && (file.exists()))
			{
				file.delete();
			}
			mDocument.remove();
			mDocument.delete();
			mDocument = null;
		}
	}

	private boolean _open(File recognitionDataFile)
	{
		// Any previous document, component and temporary file are torn down first. Each configure
		// or unserialize therefore starts from a fresh document.
		_close();
		if (recognitionDataFile == null)
		{
			File tmpFile = new File(getContext().getCacheDir().getAbsolutePath() + File.separator
					+ TMP_FILENAME + "-" + System.currentTimeMillis() + TMP_FILENAME_EXTENSION);
			// Files from configure are also marked for deletion on exit, in case _close never
			// runs.
			tmpFile.deleteOnExit();
			mDocument = new Document(tmpFile);
			
			InputStream inputStream;
			try
			{
				inputStream = getContext().getAssets().open("css/styles.css");
				mDocument.setStyleSheet(inputStream);
				inputStream.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "Fail to set default stylesheet to the document");
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				mDocument = new Document(recognitionDataFile);
			}
			catch (EngineError e)
			{
				Log.e(TAG, "Fail to create a Document from specific file ("+ recognitionDataFile.getAbsolutePath() +")");
				e.printStackTrace();
				return false;
			}
		}
		
		if (!mDocument.hasPages())
		{
			mDocument.addPage();
		}
		Page page = mDocument.getPage(0);
		
		Content content = page.getContent();
		
		// An empty search-dir list only records an error string; configuration still proceeds.
		// configurationStart later resets the string to null for the geometry field.
		if (mResourcesPath.size() == 0)
		{
			mErrorString = "No path Resources available.";
		}
		for (String searchDirPath : mResourcesPath)
		{
			content.addConfigurationSearchDir(searchDirPath);
		}
		
		if (!content.activeAreaExist(GeometryComponent.DEFAULT_ACTIVE_AREA()))
		{
			Extent extent = new Extent(-Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
			// Only the area's existence is needed, so the returned object is released at once.
			content.addActiveArea(extent,	GeometryComponent.DEFAULT_ACTIVE_AREA()).delete();
			extent.delete();
		}
		
		if (!content.hasContentField(GeometryComponent.DEFAULT_ACTIVE_AREA() + "/" + GeometryComponent.CONTENT_FIELD()))
		{
			// A failure to add the field is only logged; configure is still called on the field
			// path.
			try
			{
				//add a content of type shape to the content field
				content.addContentField(GeometryComponent.DEFAULT_ACTIVE_AREA() + "/" 
						+ GeometryComponent.CONTENT_FIELD(), ContentFieldType.SHAPE);
			}
			catch (EngineError e)
			{
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		
		// release sets the handler to null, so a later _open builds it again here, with the
		// widget's listeners, before configure reports to it.
		if (mNotifyHandler == null)
		{
			mNotifyHandler = new NotificationHandler(this);
			mNotifyHandler.setOnConfigureListener(mOnConfigureListener);
			mNotifyHandler.setOnRecognitionListener(mOnRecognitionListener);
			mNotifyHandler.setOnUndoRedoListener(mOnUndoRedoListener);
			mNotifyHandler.setOnEditingListener(mOnEditingListener);
			mNotifyHandler.setOnPenListener(mOnPenListener);
		}
		
		// The listener is registered before configure, so configurationStart, configurationEnd and
		// onError for this field can be received.
		content.addListener(this);
		content.configure(GeometryComponent.DEFAULT_ACTIVE_AREA() + "/" + GeometryComponent.CONTENT_FIELD(), mBundleName, mConfig);
		
		// mContent keeps the Content of the page configured last. The previous one is released
		// here, when it is replaced, or by release.
		if (mContent != null)
		{
			mContent.delete();
		}
		mContent = content;
		
		mGeometryComponent = new GeometryComponent(page);
		mGeometryComponent.setListener(this);
		mGeometryComponent.init();
		mGeometryComponent.setParameters(mParams);
		// This must follow setParameters(mParams), because it reads the component's parameters
		// back and adds the stored ink styles to them.
		applyPrimitiveStyles();
		
		// release sets the view to null too, so a later _open builds it again here.
		if (mGeometryView == null)
		{
			mGeometryView = new GeometryView(mContext);
			addView(mGeometryView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mGeometryView.setOnPrivatePenListener(mOnPrivatePenListener);
		}
		
		mGeometryView.configure(page, mGeometryComponent);

		page.preventUndo();
		
		//Release all pointeurs that are use to configure the geometryView
		page.delete();
		
		//The engine is initialized + the geometryView is configured
		return true;
	}
	
	/**
	 * Set the float value to the parameters of the construction area.
	 */
	@Override
	public void setValue(long key, float value)
	{
		mGeometryComponent.setValue(key, value);
	}
	
	/**
	 * Set the string label to the parameters of the construction area.
	 * @param key The label position (key)
	 * @param valueString The string to apply.
	 */
	@Override
	public void setLabel(long key, String valueString)
	{
		mGeometryComponent.setLabel(key, valueString);
	}
	
	@Override
	public void setOnEditingListener(OnEditingListener listener)
	{
		mOnEditingListener = listener;
		mNotifyHandler.setOnEditingListener(mOnEditingListener);
	}
	
	@Override
	public void clear(boolean all)
	{
		mGeometryComponent.clear(all);
	}
	
	@Override
	public boolean isEmpty()
	{
		return mGeometryComponent.isEmpty();
	}
	
	@Override
	public void setPalmRejectionEnabled(boolean enabled)
	{
		if (mPalmRejection != enabled)
		{
			mPalmRejection = enabled;
			// Both palm-rejection flags are always passed together, so changing either one
			// reapplies both.
			mGeometryView.setPalmRejection(mPalmRejection, mPalmRejectionLeftHanded);
		}
	}
	
	@Override
	public void setPalmRejectionLeftHanded(boolean leftHanded)
	{
		if (mPalmRejectionLeftHanded != leftHanded)
		{
			mPalmRejectionLeftHanded = leftHanded;
			mGeometryView.setPalmRejection(mPalmRejection, mPalmRejectionLeftHanded);
		}
	}
	
	@Override
	public void setOnUndoRedoListener(OnUndoRedoListener listener)
	{
		mOnUndoRedoListener = listener;
		mNotifyHandler.setOnUndoRedoListener(mOnUndoRedoListener);
	}
	
	@Override
	public boolean canUndo()
	{
		return mGeometryComponent.canUndo();
	}
	
	@Override
	public void undo()
	{
		mGeometryComponent.undo();
	}
	
	@Override
	public boolean canRedo()
	{
		return mGeometryComponent.canRedo();
	}
	
	@Override
	public void redo()
	{
		mGeometryComponent.redo();
	}
	
	/**
	 * Get the boolean value corresponding to the given parameter.
	 */
	@Override
	public boolean getBooleanValueForParameter(BooleanParameter parameterName)
	{
		synchronized (mLock)
		{
			if (mGeometryComponent != null)
			{
				GeometryParameters params = mGeometryComponent.parameters();
				// The widget enum is mapped to the engine enum by ordinal. Both enums must list
				// their constants in the same order, or the wrong parameter is read or written.
				return params.value(GeometryParameters.BooleanParameter.swigToEnum(parameterName.ordinal()));
			}
			return false;
		}
	}

	/**
	 * Set the parameter's value characterized by the given name with the given boolean value.
	 */
	@Override
	public void setBooleanValueForParameter(BooleanParameter parameterName, boolean value)
	{
		synchronized (mLock)
		{
			if (mGeometryComponent != null)
			{
				GeometryParameters params = mGeometryComponent.parameters();
				// Same ordinal-to-engine mapping as the getter, so the two enums must stay in
				// matching order.
				params.setValue(GeometryParameters.BooleanParameter.swigToEnum(parameterName.ordinal()), value);
				mGeometryComponent.setParameters(params);
				
				// The persistency flag is read back after the update and captured as final. The
				// alpha change itself is posted to the main looper, because this setter may run on
				// another thread.
				final boolean implicitDisplayPersistency = mGeometryComponent.parameters().value(GeometryParameters.BooleanParameter.ImplicitDisplayPersistency);
				Runnable runnable = new Runnable()
				{

					@Override
					public void run()
					{
						if (implicitDisplayPersistency)
						{
							mGeometryView.setImplicitViewAlpha(1.0f);
						}
						else
						{
							mGeometryView.setImplicitViewAlpha(0f);
						}
					}
				};
				mMainHandler.post(runnable);
			}
		}
	}
	
	/**
	 * Get the float value corresponding to the given parameter.
	 */
	@Override
	public float getFloatValueForParameter(FloatParameter parameterName)
	{
		synchronized (mLock)
		{
			if (mGeometryComponent != null)
			{
				GeometryParameters params = mGeometryComponent.parameters();
				return params.value(GeometryParameters.FloatParameter.swigToEnum(parameterName.ordinal()));
			}
			return 0.0f;
		}
	}
	
	@Override
	public void setFloatValueForParameter(FloatParameter parameterName, float value)
	{
		synchronized (mLock)
		{
			if (mGeometryComponent != null)
			{
				GeometryParameters params = mGeometryComponent.parameters();
				// Same ordinal-to-engine mapping as the getter, so the two enums must stay in
				// matching order.
				params.setValue(GeometryParameters.FloatParameter.swigToEnum(parameterName.ordinal()),value);
				mGeometryComponent.setParameters(params);
			}
		}
	}
	
	/**
	 * Get enabled constraint(s) bitmask depending on enumarator "behavior"
	 * @param behavior - desired behavior for geometry implicit/explicit detection/display
	 * @return enabled constraint(s) bitmask
	 */
	@Override
	public int getEnabledConstraints(ConstraintBehavior behavior)
	{
		synchronized (mLock)
		{
			if (mGeometryComponent != null)
			{
				GeometryParameters params = mGeometryComponent.parameters();
				switch (behavior)
				{
				case ImplicitDetection:
				{
					return params.implicitDetected();
				}
				case ExplicitDetection:
				{
					return params.explicitDetected();
				}
				case ImplicitDisplay:
				{
					return params.implicitDisplayed();
				}
				case ExplicitDisplay:
				{
					return params.explicitDisplayed();
				}
				default:
				{
					// Unknown behaviors report no constraints. Without a component, 0 is returned.
					return Constraint.NoConstraints.getValue();
				}
				}
			}
			return 0;
		}
	}
	
	/**
	 * Enable or disable constraint(s) depending on the enum value of "status"
	 * Note that constraints are enabled (status == true) or disabled (status == false)
	 * @param status - refers to the bool "status" argument of a Geometry Parameters setteer
	 * @param constraintsMask - the desired constraint(s) to enable or disable
	 * @param behavior - desired behavior for geometry implicit/explicit detection/display
	 */
	@Override
	public void setEnabledConstraints(boolean status, int constraintsMask, ConstraintBehavior behavior)
	{
		synchronized (mLock)
		{
			if (mGeometryComponent != null)
			{
				GeometryParameters params = mGeometryComponent.parameters();
				switch (behavior)
				{
				case ImplicitDetection:
				{
					if (status) params.enableImplicitDetection(constraintsMask);
					else params.disableImplicitDetection(constraintsMask);
					break;
				}
				case ExplicitDetection:
				{
					if (status) params.enableExplicitDetection(constraintsMask);
					else params.disableExplicitDetection(constraintsMask);
					break;
				}
				case ImplicitDisplay:
				{
					if (status) params.enableImplicitDisplay(constraintsMask);
					else params.disableImplicitDisplay(constraintsMask);
					break;
				}
				case ExplicitDisplay:
				{
					if (status) params.enableExplicitDisplay(constraintsMask);
					else params.disableExplicitDisplay(constraintsMask);
					break;
				}
				}
				// Like every parameter edit here, the modified copy is written back with
				// setParameters.
				mGeometryComponent.setParameters(params);
			}
		}
	}
	
	@Override
	public void undoRedoState(){
		// Objects are collected and finalized before the undo/redo state notification is sent.
		System.gc();
		System.runFinalization();
		
		mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(12));
	}
	
	/**
	 * This groups the edit arguments into the single object carried by the handler message.
	 */
	public class EditValueParam{
		public float mExistingValue;
		public Point mPosition;
		public long mId;
		public EditValueParam (float existingValue, Point position, long id)
		{
			mExistingValue = existingValue;
			mPosition = position;
			mId = id;
		}
	}
	
	public class EditLabelParam{
		public String mExistingLabel;
		public Point mPosition;
		public long mId;
		public EditLabelParam (String existingLabel, Point position, long id)
		{
			mExistingLabel = existingLabel;
			mPosition = position;
			mId = id;
		}
	}
	
	@Override
	public void startEditLengthValue(final float existingValue, final Point position, final long idPoints)
	{
		EditValueParam param = new EditValueParam(existingValue, position, idPoints);
		mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(13, param));
	}
	
	@Override
	public void startEditAngleValue(final float existingValue, final Point position, final long idPoints)
	{
		EditValueParam param = new EditValueParam(existingValue, position, idPoints);
		mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(14, param));
	}
	
	@Override
	public void startEditLabel(final String existingValue, final Point position, final long idPoints)
	{
		EditLabelParam param = new EditLabelParam(existingValue, position, idPoints);
		mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(15, param));
	}

	@Override
	public List<Rectangle> getCharacterBoundingBoxes(String label, InkStyle fontStyle) 
	{
	    List<Rectangle> boxes = new ArrayList<Rectangle>();
	    if (label.equals("")) 
		{ 
			return boxes; 
		}
	    
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    Typeface typeface = FontManager.getTypeface(fontStyle.getFontFamily());
	    paint.setTypeface(typeface);
	    paint.setTextSize(fontStyle.getFontSize());
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(fontStyle.getColor());

	    RectF bounds = new RectF();
	    List<RectF> letters = new ArrayList<RectF>();
	    float letterWidthSum = 0;
	    
	    Path path = new Path();
	    paint.getTextPath(label, 0, label.length(), 0, 0, path);
	    path.computeBounds(bounds, true);
	    
	    //for each letter, compute bounds and sum of the widths
	    for (int i = 0; i < label.length(); ++i) 
	    {
	        String letter = label.substring(i, i+1);
	        path = new Path();
	        paint.getTextPath(letter, 0, 1, 0, 0, path);
	        RectF letterBounds = new RectF();
	        path.computeBounds(letterBounds, true);
	        letters.add(letterBounds);
	        letterWidthSum += letterBounds.width();
	    }

	    //compute a margin between each letter to get a total width of textWidth
	    float margin = (bounds.width() - letterWidthSum) / label.length();
	    
	    float leftOffset = 0;
	    for (int i = 0; i < label.length(); ++i) 
	    {
	        RectF f = letters.get(i);
	        Rectangle r = new Rectangle(leftOffset, f.top, f.width(), f.height());
	        boxes.add(r);
	        leftOffset += f.width() + margin;
	    } 
	    
	    return boxes;
	}
	
	@Override
	public void penDown(CaptureInfo captureInfo)
	{
		mGeometryView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_DOWN, captureInfo);
	}
	
	@Override
	public void penUp(CaptureInfo captureInfo)
	{
		mGeometryView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_UP, captureInfo);
	}
	
	@Override
	public void penMove(CaptureInfo captureInfo)
	{
		mGeometryView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_MOVE, captureInfo);
	}
	
	@Override
	public void penAbort()
	{
		// Abort has no coordinates, so an empty CaptureInfo goes with ACTION_CANCEL.
		mGeometryView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_CANCEL, new CaptureInfo());
	}
	
	@Override
	public void addStroke(List<CaptureInfo> strokePoints)
	{
		// Strokes with fewer than 3 points are dropped silently. For the rest, the first point is
		// a pen down, the last is a pen up, and all between are moves. A 5-point stroke gives one
		// down, 3 moves and one up.
		if (strokePoints.size() >= 3)
		{
			penDown(strokePoints.get(0));
			for (int i = 1; i < strokePoints.size() - 1; ++i)
			{
				penMove(strokePoints.get(i));
			}
			penUp(strokePoints.get(strokePoints.size() - 1));
		}
	}
	
	@Override
	public void setOnPenListener(OnPenListener listener)
	{
		mOnPenListener = listener;
		mNotifyHandler.setOnPenListener(listener);
	}
	
	@Override
	public void recognitionBegin()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(4));
			}
		};
		// Posted through mMainHandler like recognitionEnd, so the two notifications keep their
		// posting order on the main looper.
		mMainHandler.post(runnable);
	}
	
	@Override
	public void recognitionEnd()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				final boolean implicitDisplayPersistency = mGeometryComponent.parameters().value(GeometryParameters.BooleanParameter.ImplicitDisplayPersistency);
				// A persistent implicit display is kept fully opaque; otherwise implicit
				// constraints fade out.
				if (implicitDisplayPersistency)
				{
					mGeometryView.setImplicitViewAlpha(1.0f);
				}
				else
				{
					mGeometryView.fadeOutImplicitConstraints();
				}
				mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(5));
			}

		};
		mMainHandler.post(runnable);
	}
	
	@Override
	public Bitmap getResultAsImage()
	{
		// An empty component produces no bitmap, so callers must handle null.
		if (isEmpty())
		{
			return null;
		}
		
		
		Page page = mDocument.getPage(0);
		Layout layout = page.getLayout();
		// The model lock is held for the whole export. All engine objects are deleted in finally,
		// even if selection or export throws.
		ModelLock modelLock = new ModelLock(page);
		
		Selection root = new Selection(layout);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Display dpi is used so document extents map to screen pixels before the margin is added.
		ViewTransform viewTransform = new ViewTransform(dm.xdpi, dm.ydpi);
		try
		{
			root.selectAll();
			Extent subExtent = root.getExtent();

			Point ptMin = viewTransform.map(subExtent.getXMin(), subExtent.getYMin());
			float imageXMin = ptMin.getX();
			float imageYMin = ptMin.getY();
			ptMin.delete();

			Point ptMax = viewTransform.map(subExtent.getXMax(), subExtent.getYMax());
			float imageXMax = ptMax.getX();
			float imageYMax = ptMax.getY();
			ptMax.delete();
			subExtent.delete();

			float imageHeight = imageYMax - imageYMin;
			float imageWidth = imageXMax - imageXMin;

			// margin is 10% of the smaller dimension
			float offset = 0;
			if (imageHeight > imageWidth)
			{
				offset = imageWidth * 0.1f;
			}
			else
			{
				offset = imageHeight * 0.1f;
			}

			RectF rectView = new RectF(imageXMin - offset, imageYMin - offset, imageXMax + offset, imageYMax + offset);
			return PictureExporter.generateData(getContext(), rectView, this);
			
		}
		finally
		{
			root.delete();
			viewTransform.delete();
			modelLock.delete();
			layout.delete();
			page.delete();
		}
	}
}
