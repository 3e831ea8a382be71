/*
 * Callbacks from the camera UI for teach-line selection, filter selection and permission help or
 * back actions.
 */
package com.elnenor.camera;

import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.TeachLineRes2;

public interface CameraUICallback
{
    void closeTeachLine();

    void onSelectTeachLine(TeachLineRes2 data);

    void onSelectFilter(FilterRes2 data, boolean showAlpha);

    void onPermissionHelp();

    void onPermissionBack();
}
