/*
 * Shows a two-button alert that cannot be cancelled, with its title, message and button labels
 * taken from ResIds. One DlgFactory instance listens to both buttons, and onClick passes straight
 * through to handleClick. Whichever button is pressed, the process ends with System.exit(0). The
 * positive button first tries to open the market details page for MPN, or for the app's own
 * package when MPN is empty.
 */
package cn.garmevio.dlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.storage.ResIds;

public class DlgFactory implements DialogInterface.OnClickListener
{
    public static void CreateDlg1(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResIds.titleRes);
        builder.setMessage(ResIds.messageRes);
        // With cancel turned off, the back key and outside touches cannot dismiss the dialog, so
        // it only closes through a button, which then ends the process.
        builder.setCancelable(false);
        DlgFactory instance = new DlgFactory();
        builder.setPositiveButton(ResIds.confirmRes, instance);
        builder.setNegativeButton(ResIds.cancelRes, instance);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Read when the button is clicked; when null or empty, context.getPackageName() is used
     * instead.
     */
    public static String MPN; //market package name
    private void handleClick(DialogInterface dlg, int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            Context context = null;
            if(dlg instanceof Dialog)
            {
                context = ((Dialog)dlg).getContext();
            }
            if(context != null)
            {
                try
                {
                    Uri marketUri = Uri.parse("market://details?id=" + (TextUtils.isEmpty(MPN)? context.getPackageName() : MPN));
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // The context comes from the Dialog and need not be an Activity, so a new task
                    // is requested for the launch.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(marketIntent);
                }
                catch(Throwable ex)
                {
                    // A failed launch, such as no app handling the market URI, is only printed,
                    // and the exit below still runs.
                    ex.printStackTrace();
                }
            }
        }
        // Reached for every button, the negative one included, and after a failed launch.
        System.exit(0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        handleClick(dialog, which);
    }
}
