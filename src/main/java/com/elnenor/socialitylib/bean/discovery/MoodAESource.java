/*
 * Pairs an asset name with an image assets folder, both plain strings.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

public class MoodAESource extends BaseInfo {
    public String assetName;
    public String imageAssetsFolder;
}
