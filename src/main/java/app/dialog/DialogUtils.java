/*
 * Builds and shows the app's modal popups. Most public methods create a new CallbackPopup, fill
 * one content view through its chained setters with text from string resources or literals, wire
 * the button clicks, and call show on the given parent view with a popup theme. Button handlers
 * dismiss the popup and pass the click on to caller-supplied listeners after a null check, and
 * some also log events through StatHelper or start other screens. The grant-tips, say-hi, close,
 * acknowledge and friend-agree dialogs share the static confirmed flag: each resets it when
 * called, a button handler sets it, and a dismiss listener reads it to tell a button choice from
 * any other dismissal. checkSmallWindowAndAvatar and checkContractDialog show no popup and start
 * activities instead.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.ui.listener.DismissListener;
import app.router.ActivityRoutes;
import app.stat.StatHelper;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.mineedit.RegisterAvatarActivity;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.setting.ContractSettingActivity;
import com.elnenor.socialitylib.ui.widget.AddVirtualTipsView;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.CloseDialogView;
import com.elnenor.socialitylib.ui.widget.CustomDialogView;
import com.elnenor.socialitylib.ui.widget.DialogContentView;
import com.elnenor.socialitylib.ui.widget.DialogIdentifyView;
import com.elnenor.socialitylib.ui.widget.GrantTipsDialogView;
import com.elnenor.socialitylib.ui.widget.LearningDialogView;
import com.elnenor.socialitylib.ui.widget.NoMatchUserTipsView;
import com.elnenor.socialitylib.ui.widget.NormalDialogView;
import com.elnenor.socialitylib.ui.widget.OpenNoticeDialogView;
import com.elnenor.socialitylib.ui.widget.RelaxDialogView;
import com.elnenor.socialitylib.ui.widget.ReportSuccessView;
import com.elnenor.socialitylib.ui.widget.SayHiDialogView;
import com.elnenor.socialitylib.ui.widget.SiftDialogView;
import com.elnenor.socialitylib.ui.widget.SimpleDialogView;
import com.elnenor.socialitylib.ui.widget.SingleLineDialogView;

/**
 * All members are static, so the class keeps no instance state; each dialog is built anew on every
 * call, and the caller's context and parent view decide where it appears.
 */
public class DialogUtils {
    /**
     * Used by the dialogs that pair a button handler with a dismiss listener: each of those
     * methods sets it to false on entry, a button handler sets it to true before dismissing, and
     * the dismiss listener acts only while it is still false. One field serves all of them, so
     * opening a second such dialog resets the value that an earlier, still open one will read.
     */
    static boolean confirmed = false;

    public static void showVoiceCallFriendTipsDialog(final Context context, View parent) {
        // Declared final so the anonymous click listener below can capture the popup, which lets
        // its button close the popup it belongs to.
        final CallbackPopup popup = new CallbackPopup(context);
        SimpleDialogView contentView = new SimpleDialogView(context);
        contentView
                .setTitle(context.getResources().getString(StringRes2.voice_call_dialog_title))
                .setMessage("相互匹配成为好友后，即可邀请\n语音电话哦", 15, 0xFF4C4C4C, Gravity.CENTER)
                .setButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });

        // The popup is attached to parent and uses CallbackPopupTheme, the theme that every method
        // here but one passes. Nothing is reported back to the caller, because the only button
        // just closes the popup.
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Uses the same single-confirm pattern as the OK tips, but passes
     * WithoutBlackCallbackPopupTheme. It is the only call in this class that uses a theme other
     * than CallbackPopupTheme.
     */
    public static void showNoDimTipsDialog(Context context, View parent) {
        final CallbackPopup popup = new CallbackPopup(context);
        CustomDialogView contentView = new CustomDialogView(context);
        contentView
                .setMessage(context.getResources().getString(StringRes2.no_dim_tips_message))
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });

        popup.show(parent, contentView, StyleIds.WithoutBlackCallbackPopupTheme);
    }

    /**
     * money is passed as a format argument to the money_message string, so it shows up wherever
     * that resource puts its placeholder; for money 30 the placeholder receives 30. The positive
     * button closes the popup before it passes the click on, so listener runs with the popup
     * already dismissed.
     */
    public static void showMoneyDialog(Context context, View parent, int money, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);

        SingleLineDialogView contentView = new SingleLineDialogView(context);
        contentView
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setMessage(context.getResources().getString(StringRes2.money_message, money))
                .setPositiveButton(context.getResources().getString(StringRes2.money_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();

                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                })
                .setNegativeButton("", null);

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * The image height comes from passing 248 through ViewUtils.scaleToScreenWidth, so it follows
     * the screen width instead of being a fixed pixel size. Only the positive button is wired.
     * listener is optional and runs after the popup has been dismissed.
     */
    public static void showImageContentDialog(Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        DialogContentView contentView = new DialogContentView(context);
        contentView
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setImageDrawable(null)
                .setImageHeight(ViewUtils.scaleToScreenWidth(248))
                .setImageResource(DrawableIds.image_content_image)
                .setTitle(context.getResources().getString(StringRes2.image_content_title))
                .setMessage(context.getResources().getString(StringRes2.image_content_message))
                .setPositiveButton(context.getResources().getString(StringRes2.image_content_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();

                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                })
                .setOnNegativeClickListener(null);

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * count is joined straight into the literal message, so for count 3 the digit 3 sits between
     * the two literal parts. There is no plural or range handling, and a negative count is shown
     * as it is.
     */
    public static void showPublishSuccessDialog(final Context context, View parent, int count) {
        CallbackPopup popup = new CallbackPopup(context);

        SingleLineDialogView contentView = new SingleLineDialogView(context);
        contentView
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setMessage("发布成功！已获得" + count + "个花蕾")
                .setPositiveButton("去看看", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        // The user id is read from UserPrefs when the button is tapped, not when
                        // the dialog is built, so the wallet opens for whichever user is stored at
                        // that moment.
                        WalletLauncher.openWallet(context, UserPrefs.getUserId(context));
                    }
                })
                .setNegativeButton("", null);
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * A permission-style prompt with a settings button and a close button. listener receives the
     * settings choice, and cancelListener receives every other way out, including dismissals that
     * do not come from either button.
     */
    public static void showGrantTipsDialog(Context context, View parent, String msg, String title, final View.OnClickListener listener, final View.OnClickListener cancelListener) {
        // Reset here so that a true value left by an earlier flag-tracking dialog cannot suppress
        // this dialog's cancel report.
        confirmed = false;
        CallbackPopup popup = new CallbackPopup(context);

        GrantTipsDialogView contentView = new GrantTipsDialogView(context);
        contentView
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setMessage(msg)
                .setTitle(title)
                .setPositiveButton("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With listener null the flag stays false, so the dismiss listener below
                        // treats even this settings tap as a cancel. For example, with listener
                        // null and cancelListener set, tapping the button ends in
                        // cancelListener.onClick(null). The flag is set before dismiss() so that,
                        // with a listener, the dismiss listener already sees true.
                        if (listener != null) {
                            confirmed = true;
                            listener.onClick(view);
                        }
                        popup.dismiss();
                    }
                })
                .setOnCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taken together with the flag check in the dismiss listener, a
                        // close-button tap calls cancelListener exactly once, with the clicked
                        // view, when cancelListener is non-null.
                        if (cancelListener != null) {
                            // Set before dismiss() so the dismiss listener does not report this
                            // cancel a second time.
                            confirmed = true;
                            cancelListener.onClick(view);
                        }
                        popup.dismiss();
                    }
                });

        // Registered before show(), as in every method here that sets a dismiss listener.
        popup.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal that did not go through the positive button with a non-null
                // listener or the close button is reported here as a cancel, with a null view.
                // cancelListener must not rely on its argument.
                if (cancelListener != null && confirmed == false) {
                    cancelListener.onClick(null);
                }
            }
        });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * A thin wrapper. The three OK-tip methods differ only in the message resource they pass to
     * showOkTips.
     */
    public static void showSimpleTipsDialog(Context context, View parent) {
        showOkTips(context, parent, StringRes2.simple_tips_message);
    }

    /** The tip at the first sex choice: the sex can't be changed later. */
    public static void showSimpleCustomDialog(Context context, View parent) {
        showOkTips(context, parent, StringRes2.simple_custom_message);
    }

    /** A real-person certification that failed: certify again. */
    public static void showContentHint(Context context, View parent) {
        showOkTips(context, parent, StringRes2.content_hint_message);
    }

    /** A message with one OK button, which closes it. */
    private static void showOkTips(Context context, View parent, int messageId) {
        CallbackPopup popup = new CallbackPopup(context);

        // A final alias of popup, so the anonymous listener can capture it. It refers to the same
        // popup that show() is called on below.
        final CallbackPopup finalPopup = popup;
        CustomDialogView contentView = new CustomDialogView(context);
        contentView
                .setMessage(context.getResources().getString(messageId))
                .setPositiveButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalPopup.dismiss();
                    }
                });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Shows no popup. It records two stat events on every call, then checks the overlay permission
     * first and the avatar second, so at most one screen is started per call. A user who lacks
     * both only gets the overlay settings screen; reaching the avatar screen takes a later call
     * once the permission check passes.
     */
    public static void checkSmallWindowAndAvatar(final Context context, View parent) {
        // 统计
        StatHelper.onEventRes(context, StringRes2.stat_check_small_window_first);
        StatHelper.onEventRes(context, StringRes2.stat_check_small_window_second);

        if (!UserPrefs.hasSmallWindowPermission(context)) {
            // The action string is the system action for the overlay-permission settings screen.
            // The package: URI aims that screen at this app, and FLAG_ACTIVITY_NEW_TASK lets the
            // start work from a context that is not an Activity.
            context.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", android.net.Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (!UserPrefs.hasAvatar(context)) {
            // This start adds no NEW_TASK flag, unlike the branch above, so it relies on context
            // being able to start activities directly, as an Activity can. The page extra is set
            // to 0.
            Intent intent = new Intent(context, RegisterAvatarActivity.class);
            intent.putExtra("page", 0);
            context.startActivity(intent);
        }
    }

    /**
     * Sets three levels of text (title, message, sub-message) and a single OK button that closes
     * the popup. The negative listener is set to null, and nothing is reported to the caller.
     */
    public static void showNormalTipsDialog(Context context, View parent) {
        CallbackPopup popup = new CallbackPopup(context);

        final CallbackPopup finalPopup = popup;
        NormalDialogView contentView = new NormalDialogView(context);
        contentView
                .setTitle(context.getResources().getString(StringRes2.normal_tips_title))
                .setMessage(context.getResources().getString(StringRes2.normal_tips_message))
                .setSubMessage(context.getResources().getString(StringRes2.normal_tips_sub_message))
                .setPositiveButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalPopup.dismiss();
                    }
                })
                .setOnNegativeClickListener(null);

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Passes an image height of 0, as the other text-only DialogContentView dialogs here do, and
     * adds a hint line under the message. OK only closes the popup.
     */
    public static void showFriendTipsDialog(Context context, View parent) {
        CallbackPopup popup = new CallbackPopup(context);

        final CallbackPopup finalPopup = popup;
        DialogContentView contentView = new DialogContentView(context);
        contentView
                .setImageHeight(0)
                .setTitle(context.getResources().getString(StringRes2.friend_dialog_title))
                .setMessage(context.getResources().getString(StringRes2.friend_tips_message))
                .setHint(context.getResources().getString(StringRes2.friend_tips_hint))
                .setPositiveButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalPopup.dismiss();
                    }
                })
                .setOnNegativeClickListener(null);
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * A single-line form of the OK tip, tinted with the theme colour. The positive button only
     * closes the popup and reports nothing back.
     */
    public static void showSingleLineTipsDialog(Context context, View parent) {
        CallbackPopup popup = new CallbackPopup(context);

        final CallbackPopup finalPopup = popup;
        SingleLineDialogView contentView = new SingleLineDialogView(context);
        contentView
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setMessage(context.getResources().getString(StringRes2.single_line_tips_message))
                .setPositiveButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalPopup.dismiss();
                    }
                })
                .setNegativeButton("", null);
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * No dismiss listener is set, so closing the popup any way other than the button tells the
     * caller nothing. The button closes the popup first and then passes the click to listener.
     */
    public static void showLearningDialog(Context context, View parent, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);

        LearningDialogView contentView = new LearningDialogView(context);
        contentView
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setTitle(context.getResources().getString(StringRes2.learning_title))
                .setMessage(context.getResources().getString(StringRes2.learning_message))
                .setPositiveButton(context.getResources().getString(StringRes2.learning_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * markTipsShown runs before the popup is built, so the say-hi tips count as shown whether or
     * not the user ever taps OK. Title size 18, message size 15 and the top margins 24 and 54 are
     * set here explicitly. The only other DialogContentView dialog here that sets sizes is
     * showContentConfirmDialog, with title 17 and message margin 16.
     */
    public static void showSayHiTipsDialog(Context context, View parent) {
        SayHiManager.getInstance().markTipsShown();
        CallbackPopup popup = new CallbackPopup(context);

        final CallbackPopup finalPopup = popup;
        DialogContentView contentView = new DialogContentView(context);
        contentView
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setImageHeight(0)
                .setTitle(context.getResources().getString(StringRes2.say_hi_tips_title))
                .setTitleSize(18)
                .setMessage(context.getResources().getString(StringRes2.say_hi_tips_message))
                .setMessageSize(15)
                .setMessageMarginTop(24)
                .setButtonMarginTop(54)
                .setPositiveButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalPopup.dismiss();
                    }
                })
                .setNegativeButton("", null);
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * ReportSuccessView supplies its own layout and offers only a positive-click callback, which
     * closes the popup. The caller gets no notification.
     */
    public static void showReportSuccessDialog(Context context, View parent) {
        CallbackPopup popup = new CallbackPopup(context);

        final ReportSuccessView reportSuccessView = new ReportSuccessView(context);
        reportSuccessView.setOnPositiveClickListener(new ReportSuccessView.PositiveClickListener() {
            @Override
            public void onPositiveClick(View view) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });

        popup.show(parent, reportSuccessView, StyleIds.CallbackPopupTheme);
    }

    /** The first say-hi: tells the daily say-hi limit; the confirm button goes on with the listener. */
    public static void showLimitDialog(Context context, View parent, int count, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        SayHiDialogView contentView = new SayHiDialogView(context);
        // count is a format argument of say_hi_limit, so with count 10 the resource's placeholder
        // receives 10. The confirm button gets 0 for both extra arguments, where
        // showSayHiToUserDialog passes a drawable id and 11.
        contentView.setIcon(DrawableIds.say_hi_icon)
                .setTitle(context.getString(StringRes2.say_hi_user_title))
                .setMessage(context.getString(StringRes2.say_hi_limit, count))
                .setConfirmButton(context.getString(StringRes2.ok), 0, 0)
                .setOnConfirmClickListener(v -> {
                    // Closing before passing the click on means listener runs after this popup has
                    // gone, so it can open another dialog without this one still on screen.
                    popup.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Resets the shared flag. The confirm handler sets the flag only when listener is non-null,
     * passes the click on, and then dismisses.
     */
    public static void showSayHiDialog(final Context context, final View parent, final View.OnClickListener listener) {
        confirmed = false;
        final CallbackPopup popup = new CallbackPopup(context);
        SayHiDialogView contentView = new SayHiDialogView(context);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    confirmed = true;
                    listener.onClick(v);
                }
                popup.dismiss();
            }
        };
        // Only the icon and the confirm handler are set. This method sets no title, message or
        // button text, so the view shows whatever it has without them.
        contentView.setIcon(DrawableIds.say_hi_icon).setOnConfirmClickListener(onClickListener);
        popup.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (!confirmed) {
                    if (listener != null) {
                    }
                }
            }
        });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Here the caller's listener is tied to the negative button, not the positive one. The
     * positive button only closes the popup, while the negative button passes the click on and
     * then closes. Callers therefore pass the action that belongs to the negative label.
     */
    public static void showCancellableActionDialog(final Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        CustomDialogView contentView = new CustomDialogView(context);
        contentView.setMessage(context.getResources().getString(StringRes2.cancellable_action_message)).setPositiveButton(context.getResources().getString(StringRes2.cancellable_action_positive), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        }).setNegativeButton(context.getResources().getString(StringRes2.cancellable_action_negative), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                popup.dismiss();
            }
        });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * The message is a literal and this method opens no settings screen itself; starting any
     * permission flow is left to listener. listener runs before dismiss(), so it executes while
     * this popup is still showing.
     */
    public static void showOverlayPermissionDialog(final Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        CustomDialogView contentView = new CustomDialogView(context);
        contentView
                .setMessage("最小化需要开启「悬浮窗」权限")
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClick(view);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * The positive button closes the popup and then passes the click on, and the negative button
     * only closes it. The negative label is read with context.getString, which resolves the same
     * resource that getResources().getString would.
     */
    public static void showActionTipsDialog(final Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        CustomDialogView contentView = new CustomDialogView(context);
        contentView
                .setMessage(context.getResources().getString(StringRes2.action_tips_message))
                .setPositiveButton(context.getResources().getString(StringRes2.action_tips_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                })
                .setNegativeButton(context.getString(StringRes2.action_tips_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Has the same shape as showActionTipsDialog but uses the action_* strings: positive closes
     * the popup and then passes the click on, and negative only closes it.
     */
    public static void showActionDialog(final Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        CustomDialogView contentView = new CustomDialogView(context);
        contentView
                .setMessage(context.getResources().getString(StringRes2.action_message))
                .setPositiveButton(context.getResources().getString(StringRes2.action_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                })
                .setNegativeButton(context.getString(StringRes2.action_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * The positive button calls listener before closing, the reverse of showActionDialog, so code
     * in listener still sees this popup on screen. Cancel only closes.
     */
    public static void showConfirmTipsDialog(final Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        CustomDialogView contentView = new CustomDialogView(context);
        contentView
                .setMessage(context.getResources().getString(StringRes2.confirm_tips_message))
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClick(view);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Sets a literal title at size 18 and a literal message at size 14. The OK button only closes
     * the popup.
     */
    public static void showVoiceCallFailedDialog(final Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        SimpleDialogView contentView = new SimpleDialogView(context);
        contentView
                .setTitleWithSize("语音通话失败", 18)
                .setMessageWithSize("当前网络状态不佳，请检查网络设置", 14)
                .setButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Resets the shared flag. The confirm handler sets it only when listener is non-null, then
     * passes the click on and closes. The button text comes from close_dialog_button.
     */
    public static void showCloseDialog(final Context context, View parent, final View.OnClickListener listener) {
        confirmed = false;
        CallbackPopup popup = new CallbackPopup(context);

        CloseDialogView contentView = new CloseDialogView(context);
        contentView
                .setConfirmButton(context.getString(StringRes2.close_dialog_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            confirmed = true;
                            listener.onClick(view);
                        }
                        popup.dismiss();
                    }
                });

        popup.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (confirmed == false) {
                }
            }
        });

        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * dismissListener is reported along two paths that the flag keeps apart. Tapping OK sets
     * confirmed and calls it directly, and any other dismissal calls it from the popup's dismiss
     * listener. Either way it runs once per dismissal, so the caller sees one onDismiss however
     * the popup closes.
     */
    public static void showAcknowledgeDialog(final Context context, View parent, final DismissListener dismissListener) {
        confirmed = false;
        final CallbackPopup popup = new CallbackPopup(context);
        CustomDialogView contentView = new CustomDialogView(context);
        contentView.setMessage(context.getResources().getString(StringRes2.acknowledge_message))
                .setPositiveButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dismissListener != null) {
                            confirmed = true;
                            dismissListener.onDismiss();
                        }
                        popup.dismiss();
                    }
                });
        // This flag check is what keeps the OK path from reporting twice, since the OK handler has
        // already called dismissListener before it dismisses.
        popup.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (confirmed == false) {
                    if (dismissListener != null) {
                        confirmed = false;
                        dismissListener.onDismiss();
                    }
                }
            }
        });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Takes icon, title and message from resources. The positive button closes the popup and then
     * passes the click on, and the negative listener is set to null.
     */
    public static void showSiftDialog(Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);

        SiftDialogView contentView = new SiftDialogView(context);
        contentView
                .setIcon(DrawableIds.sift_icon)
                .setTitle(context.getResources().getString(StringRes2.sift_title))
                .setMessage(context.getResources().getString(StringRes2.sift_message))
                .setPositiveButton(context.getResources().getString(StringRes2.sift_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                })
                .setOnNegativeClickListener(null);
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * The positive button makes the caller's action depend on the stored avatar. With no avatar it
     * starts the real-avatar flow, with an avatar flagged illegal it starts the reload flow, and
     * only with an accepted avatar does it log the confirm stat and call firstListener. Every
     * branch closes the popup first.
     */
    public static void showIdentifyDialog(final Context context, View parent, final View.OnClickListener firstListener, final View.OnClickListener secondListener) {
        CallbackPopup popup = new CallbackPopup(context);
        DialogIdentifyView contentView = new DialogIdentifyView(context);
        contentView.setThemeColor(0xFF18DFA4)
                .setPositiveButton(context.getResources().getString(StringRes2.identify_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checks run in order and each one returns early. An icon that is
                        // empty, or null, since TextUtils.isEmpty is true for both, goes to
                        // startRealAvatar without isAvatarIllegal ever being read.
                        if (TextUtils.isEmpty(UserPrefs.getUserIcon(context))) {
                            popup.dismiss();
                            PermissionChecker2.startRealAvatar(context);
                            return;
                        }

                        // Reached only with a non-empty icon. An illegal avatar leads to
                        // startReloadAvatar and skips firstListener, so the caller hears of
                        // neither redirect.
                        if (!TextUtils.isEmpty(UserPrefs.getUserIcon(context)) && UserPrefs.isAvatarIllegal(context)) {
                            popup.dismiss();
                            PermissionChecker2.startReloadAvatar(context);
                            return;
                        }
                        // The confirm stat is logged only on this last branch, after both avatar
                        // checks have passed.
                        StatHelper.onEventRes(context, StringRes2.stat_identify_confirm);
                        popup.dismiss();

                        if (firstListener != null) {
                            firstListener.onClick(view);
                        }
                    }
                }).setNegativeButton(context.getResources().getString(StringRes2.identify_negative), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel stat is logged before secondListener runs, whether or not one was
                // passed, and the popup closes last.
                StatHelper.onEventRes(context, StringRes2.stat_identify_cancel);
                if (secondListener != null) {
                    secondListener.onClick(view);
                }
                popup.dismiss();
            }
        });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * No buttons or listeners are set here. NoMatchUserTipsView is shown as it is, so how it
     * closes is up to that view and the popup.
     */
    public static void showNoMatchUserTips(final Context context, View parent) {
        CallbackPopup popup = new CallbackPopup(context);
        popup.show(parent, new NoMatchUserTipsView(context), StyleIds.CallbackPopupTheme);
    }

    /**
     * setCancelable(false) is applied to the content view. Each button calls its own listener
     * before closing, addFriendClickListener for positive and noFriendClickListener for negative.
     * No dismiss listener is set, so a close by any other means is not reported.
     */
    public static void showAddFriendDialog(final Context context, View parent, final View.OnClickListener addFriendClickListener, final View.OnClickListener noFriendClickListener) {
        CallbackPopup popup = new CallbackPopup(context);
        DialogContentView contentView = new DialogContentView(context);
        contentView
                .setCancelable(false)
                .setImageHeight(0)
                .setTitle(context.getResources().getString(StringRes2.friend_dialog_title))
                .setMessage(context.getResources().getString(StringRes2.add_friend_message))
                .setPositiveButton(context.getResources().getString(StringRes2.add_friend_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (addFriendClickListener != null) {
                            addFriendClickListener.onClick(view);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.add_friend_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (noFriendClickListener != null) {
                            noFriendClickListener.onClick(view);
                        }
                        popup.dismiss();
                    }
                });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Adds a top background, an image sized as in showImageContentDialog (248 scaled to screen
     * width), extra text with 3 and a height from getRealPixelHeight(44), and a footnote. Only the
     * positive button is wired; it closes the popup and then passes the click on.
     */
    public static void showFeatureGuideDialog(final Context context, View parent, final View.OnClickListener firstListener) {
        CallbackPopup popup = new CallbackPopup(context);

        DialogContentView contentView = new DialogContentView(context);
        contentView
                .setTopBackground(DrawableIds.feature_guide_background)
                .setThemeColor(0xFF18DFA4)
                .setImageDrawable(null)
                .setImageHeight(ViewUtils.scaleToScreenWidth(248))
                .setImageResource(DrawableIds.feature_guide_image)
                .setMessage(context.getResources().getString(StringRes2.feature_guide_message))
                .setExtraText(context.getResources().getString(StringRes2.feature_guide_extra), 3, ViewUtils.getRealPixelHeight(44))
                .setFootnote(context.getResources().getString(StringRes2.feature_guide_footnote))
                .setPositiveButton(context.getResources().getString(StringRes2.feature_guide_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (firstListener != null) {
                            firstListener.onClick(view);
                        }
                    }
                });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * The two buttons order their steps differently: positive closes before calling firstListener,
     * and negative calls secondListener before closing. dismissListener goes to the popup
     * unchanged, and unlike the flag-based dialogs, nothing here tells a button tap apart from any
     * other close.
     */
    public static void showTwoActionDialog(Context context, View parent, final View.OnClickListener firstListener, final View.OnClickListener secondListener, final DismissListener dismissListener) {
        CallbackPopup popup = new CallbackPopup(context);

        CustomDialogView contentView = new CustomDialogView(context);
        contentView
                .setMessage(context.getResources().getString(StringRes2.two_action_message))
                .setPositiveButton(context.getResources().getString(StringRes2.two_action_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (firstListener != null) {
                            firstListener.onClick(view);
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.two_action_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (secondListener != null) {
                            secondListener.onClick(view);
                        }

                        popup.dismiss();
                    }
                });
        popup.setOnDismissListener(dismissListener);
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Takes an Activity, which ViewUtils.openNotificationSettings receives. The url argument is
     * used only as the message text. The open button closes the popup before it opens the
     * settings.
     */
    public static void showOpenNoticeDialog(final Activity activity, View parent, String url) {
        final CallbackPopup popup = new CallbackPopup(activity);
        OpenNoticeDialogView contentView = new OpenNoticeDialogView(activity);
        contentView.setMessage(url).setThemeColor(activity.getResources().getColor(ColorRes2.theme_color)).setOnOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                ViewUtils.openNotificationSettings(activity);
            }
        });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Both buttons only close the popup. The method takes no listener, so the choice is not
     * reported.
     */
    public static void showTwoButtonTipsDialog(final Context context, View parent) {
        CallbackPopup popup = new CallbackPopup(context);
        CustomDialogView contentView = new CustomDialogView(context);
        contentView.setMessage(context.getResources().getString(StringRes2.two_button_tips_message))
                .setPositiveButton(context.getResources().getString(StringRes2.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.two_button_tips_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Positive calls listener and then closes, and negative only closes. This is the same flow as
     * showConfirmTipsDialog with the confirm_dialog_message text.
     */
    public static void showConfirmDialog(final Context context, View parent, final View.OnClickListener listener) {
        CallbackPopup popup = new CallbackPopup(context);
        CustomDialogView contentView = new CustomDialogView(context);
        contentView.setMessage(context.getResources().getString(StringRes2.confirm_dialog_message))
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Logs a show stat on every call. Each confirm tap logs a click stat before the popup closes
     * and the click is passed on.
     */
    public static void showAddVirtualTipsDialog(final Context context, View parent, final View.OnClickListener listener) {
        StatHelper.onEventRes(context, StringRes2.stat_add_virtual_show);
        CallbackPopup popup = new CallbackPopup(context);
        View contentView = new AddVirtualTipsView(context)
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(context, StringRes2.stat_add_virtual_click);
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });

        // hide the soft keyboard before the popup is shown
        Activity activity = (Activity) context;
        // The cast just above means this method needs an Activity; any other Context throws
        // ClassCastException before the popup is shown. The soft keyboard is hidden only when
        // isSoftInputShown reports it visible.
        if (ViewUtils.isSoftInputShown(activity)) {
            ViewUtils.hideSoftInput(activity);
        }
        popup.show(parent, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * businessLevel is joined into a literal two-line message, so for 3 the digit 3 sits before
     * the line break. The content view is built inline in the show() call, and its button closes
     * the popup and then passes the click on.
     */
    public static void showVoiceCallIntimacyDialog(Context context, View view, int businessLevel, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new SimpleDialogView(context)
                .setTitle(context.getResources().getString(StringRes2.voice_call_dialog_title))
                .setMessage("你们之间亲密度需要达到" + businessLevel + "后\n你才能主动向他发起语音电话啦", 15, 0xFF4C4C4C, Gravity.CENTER)
                .setButton(context.getResources().getString(StringRes2.voice_call_dialog_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * The message is put together from the prefix resource, userName and the suffix resource. A
     * null userName is inserted as the text null, as Java string concatenation does. listener runs
     * before the popup closes.
     */
    public static void showSayHiToUserDialog(Context context, View view, String userName, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new SayHiDialogView(context)
                .setIcon(DrawableIds.say_hi_user_icon)
                .setTitle(context.getResources().getString(StringRes2.say_hi_user_title))
                .setMessage(context.getResources().getString(StringRes2.say_hi_user_prefix) + userName + context.getResources().getString(StringRes2.say_hi_user_suffix))
                .setConfirmButton(context.getResources().getString(StringRes2.say_hi_user_button), DrawableIds.say_hi_user_button_icon, 11)
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        popup.dismiss();
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * dismissListener is set before show() and no flag filters it. The negative button logs a
     * cancel stat and then closes, and the positive button calls listener and then closes.
     */
    public static void showContentConfirmDialog(Context context, View view, final View.OnClickListener listener, DismissListener dismissListener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.setOnDismissListener(dismissListener);
        popup.show(view, new DialogContentView(context)
                .setImageHeight(0)
                .setTitle(context.getResources().getString(StringRes2.content_confirm_title))
                .setTitleSize(17)
                .setMessageMarginTop(16)
                .setMessage(context.getResources().getString(StringRes2.content_confirm_message))
                .setPositiveButton(context.getResources().getString(StringRes2.content_confirm_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.content_confirm_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(context, StringRes2.stat_content_confirm_cancel);
                        popup.dismiss();
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * The confirm stat is logged only when listener is non-null, and only after listener returns,
     * so a listener that throws means no stat. The cancel stat is logged on every cancel tap.
     */
    public static void showConfirmDialogWithStats(final Context context, View view, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new CustomDialogView(context)
                .setMessage(context.getResources().getString(StringRes2.stats_confirm_message))
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                            StatHelper.onEventRes(context, StringRes2.stat_confirm_click);
                        }
                        popup.dismiss();
                    }
                }).setNegativeButton(context.getResources().getString(StringRes2.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(context, StringRes2.stat_cancel_click);
                        popup.dismiss();
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * checkinTimes and remindTimes reach the view unchanged through setTimes, and the message gets
     * an extra argument of 3. Positive closes the popup and then passes the click on, and negative
     * only closes.
     */
    public static void showRelaxDialog(final Context context, View view, int checkinTimes, int remindTimes, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new RelaxDialogView(context)
                .setIcon(DrawableIds.relax_icon)
                .setTitle(context.getResources().getString(StringRes2.relax_title))
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setTimes(checkinTimes, remindTimes)
                .setMessage(context.getResources().getString(StringRes2.relax_message), 3)
                .setSubMessage(context.getResources().getString(StringRes2.relax_sub_message))
                .setPositiveButton(context.getResources().getString(StringRes2.relax_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.relax_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * Follows the grant-tips pattern with the shared flag: each button sets confirmed only when
     * its own listener is non-null, and any other dismissal calls rejectListener. Worked case:
     * listener null, rejectListener set, the user taps agree. confirmed stays false, the dismiss
     * listener below runs, and rejectListener.onClick(null) reports a rejection.
     */
    public static void showFriendAgreeDialog(final Context context, View view, final View.OnClickListener listener, final View.OnClickListener rejectListener) {
        confirmed = false;
        final CallbackPopup popup = new CallbackPopup(context);
        DialogContentView contentView = new DialogContentView(context);
        contentView.setImageHeight(0).setThemeColor(context.getResources().getColor(ColorRes2.theme_color)).setTitle(context.getResources().getString(StringRes2.friend_agree_title)).setMessageWithGravity(context.getResources().getString(StringRes2.friend_agree_message), Gravity.CENTER)
                .setPositiveButton(context.getResources().getString(StringRes2.friend_agree_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            confirmed = true;
                            listener.onClick(v);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.friend_agree_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rejectListener != null) {
                            confirmed = true;
                            rejectListener.onClick(v);
                        }
                        popup.dismiss();
                    }
                });
        // rejectListener has to accept a null view, because this path has no clicked view to pass.
        popup.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (rejectListener != null && confirmed == false) {
                    rejectListener.onClick(null);
                }
            }
        });
        popup.show(view, contentView, StyleIds.CallbackPopupTheme);
    }

    /**
     * Uses literal labels. The skip button only closes, and the enable button closes and then
     * passes the click to listener; nothing here opens notification settings itself.
     */
    public static void showEnableNotificationDialog(Context context, View view, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new SingleLineDialogView(context)
                .setMessage("开启消息通知\n不错过任何ta的消息")
                .setNegativeButton("跳过", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                })
                .setPositiveButton("立即开启", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * Asks before logging out: confirm closes first, then calls listener; cancel only closes.
     */
    public static void showNotifyConfirm(Context context, View view, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new SingleLineDialogView(context)
                .setMessage("Log out of this account?")
                .setNegativeButton(context.getResources().getString(StringRes2.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                })
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * A theme-coloured single-line prompt: confirm closes the popup and then passes the click on,
     * and cancel only closes.
     */
    public static void showSingleLineConfirmDialog(Context context, View view, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new SingleLineDialogView(context)
                .setThemeColor(context.getResources().getColor(ColorRes2.theme_color))
                .setMessage(context.getResources().getString(StringRes2.single_line_confirm_message))
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * Positive calls listener before closing. Negative uses its own confirm_cancel_negative label
     * and only closes.
     */
    public static void showConfirmCancelDialog(Context context, View view, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new CustomDialogView(context)
                .setMessage(context.getResources().getString(StringRes2.confirm_cancel_message))
                .setPositiveButton(context.getResources().getString(StringRes2.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.confirm_cancel_negative), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    /**
     * Calls setEmphasizedPositiveButton with true instead of the plain positive setter. The flow
     * matches showConfirmDialog: call listener, then close, while cancel only closes.
     */
    public static void showEmphasizedConfirmDialog(Context context, View view, final View.OnClickListener listener) {
        final CallbackPopup popup = new CallbackPopup(context);
        popup.show(view, new CustomDialogView(context)
                .setMessage(context.getResources().getString(StringRes2.emphasized_confirm_message))
                .setEmphasizedPositiveButton(context.getResources().getString(StringRes2.confirm), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        popup.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(StringRes2.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                }), StyleIds.CallbackPopupTheme);
    }

    //检查通讯录对话框
    public static void checkContractDialog(Context context) {
        // The action string is the key of a one-time help flag. The first call finds it unset,
        // records it and opens ContractSettingActivity, and every later call finds it set and does
        // nothing. The flag is stored before the start, so a start that throws still counts as
        // shown.
        String action = "check_constract_dialog";
        if (UserPrefs.isHelpNotShown(context, action)) {
            UserPrefs.addHelpFlag(context, action);
            ContractSettingActivity.start(context);
        }
    }
    /**
     * Overload that passes listener on to showVoiceCallFailedDialog.
     */
    public static void showVoiceCallFailed(Context context, View parent, View.OnClickListener listener) {
        showVoiceCallFailedDialog(context, parent, listener);
    }
    /**
     * Passes on a null listener, for callers that have no listener to give.
     */
    public static void showVoiceCallFailed(Context context, View parent) {
        showVoiceCallFailedDialog(context, parent, null);
    }
}
