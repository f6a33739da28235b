/*
 * Lists the callbacks ActionsHandler invokes on the main looper, one per message code, and only
 * while the handler still holds a listener. Each boolean or object argument comes from the
 * message's obj, and the two configure strings from its data bundle.
 */
package com.evtatec.atk.math.widget.actions;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.math.widget.views.grid.ReferenceLineInfos;

/** The controller's work that runs on the main thread, through ActionsHandler's messages. */
public interface IMathWidgetActions
{
  interface ActionsListener
  {
    void recoConfigurationBegin();

    void recoConfigurationEnd();

    void recoConfigurationError(String message);

    void recoEnd();

    void erasedGestureDone();

    void onTrigonometricFunctionUsed(boolean isUsed);

    void updateReferenceLine(ReferenceLineInfos referenceLineInfos);

    void updateDevOption(boolean isDevOptionEnabled);

    void undoRedoStateChanged();

    void stackSaveRestoreContent();

    void saveRestoreContent();

    void clearView();

    void clear(boolean notifyListeners);

    void solve();

    void internalSolve(boolean animate);

    void onSettingsChanged();

    void configure(String bundleName, String configName);

    /**
     * isBase is true when the message code was 22 to 25, and false for 18 to 21.
     */
    void penDownPerformed(CaptureInfo captureInfo, boolean isBase);

    void penMovePerformed(CaptureInfo captureInfo, boolean isBase);

    void penUpPerformed(CaptureInfo captureInfo, boolean isBase);

    void penAbortPerformed(boolean isBase);
  }
}
