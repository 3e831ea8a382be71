/*
 * Content center site whose back action goes to the site of a SocialGoMainActivity context. From
 * any other context back does nothing, and everything else comes from ContentCenterSite.
 */
package com.elnenor.content.site;

import android.content.Context;

import com.elnenor.camera21.SocialGoMainActivity;

public class SocialGoSite extends ContentCenterSite
{
    @Override
    public void goBack(Context context)
    {
        if (context instanceof SocialGoMainActivity)
        {
            ((SocialGoMainActivity) context).getSite().SiteBack(context);
        }
    }


}
