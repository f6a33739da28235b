package com.evtatec.atk;

import com.evtatec.atk.core.Context;
import com.evtatec.atk.core.Document;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.geometry.widget.GeometryWidget;
import com.evtatec.atk.math.widget.MathWidget;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test-only way past the licence check, which no certificate passes in the engine stand-in: an
 * engine Context made through the stand-in's private constructor.
 */
public final class EngineTestSupport
{
  private EngineTestSupport()
  {
  }

  /** A new engine Context, made without a certificate; documents can be made while it lives. */
  public static Context newEngineContext() throws Exception
  {
    final Constructor<Context> constructor = Context.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    return constructor.newInstance();
  }

  /** The layout of a new page in a new document, behind a new engine Context. */
  public static Layout newLayout() throws Exception
  {
    newEngineContext();
    return new Document(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page")).addPage().getLayout();
  }

  /**
   * Does what MathWidget.registerCertificate does after a valid certificate: its controller takes
   * the context, enters REGISTERED and opens its document.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void register(MathWidget widget) throws Exception
  {
    final Object controller = get(widget, "mMathWidgetController");
    set(controller, "mContext", newEngineContext());
    final Class stateClass = Class.forName(controller.getClass().getName() + "$WidgetState");
    call(controller, "setState", new Class[] {stateClass}, Enum.valueOf(stateClass, "REGISTERED"));
    call(controller, "_open", new Class[] {android.content.Context.class, String.class}, get(controller, "mAndroidContext"), "");
  }

  /**
   * Does what GeometryWidget.registerCertificate does after a valid certificate: the widget takes
   * the context, is registered and sets the context's user object limit.
   */
  public static void register(GeometryWidget widget) throws Exception
  {
    final Context context = newEngineContext();
    set(widget, "mEngineContext", context);
    set(widget, "mCertificateRegistered", true);
    context.setUserObjectCountLimit(0);
  }

  /** The value of a field of the object, private ones too. */
  public static Object get(Object target, String name) throws Exception
  {
    return field(target.getClass(), name).get(target);
  }

  private static void set(Object target, String name, Object value) throws Exception
  {
    field(target.getClass(), name).set(target, value);
  }

  private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception
  {
    final Method method = target.getClass().getDeclaredMethod(name, types);
    method.setAccessible(true);
    return method.invoke(target, args);
  }

  private static Field field(Class<?> type, String name) throws NoSuchFieldException
  {
    for (Class<?> c = type; c != null; c = c.getSuperclass())
    {
      try
      {
        final Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      }
      catch (NoSuchFieldException e)
      {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }
}
