/*
 * A fragment that shows swipeable match cards in either friend mode (matchMode 2) or date mode
 * (matchMode 1), and implements the AppointmentView callbacks that its AppointmentPresenter
 * drives. onViewCreated binds the views and registers with EventBus. It then either opens a
 * first-run filter screen and defers setup to the request-14 result, or runs restoreMode,
 * bindListeners, initPresenter and refreshViews in that order. Loading moves through a ladder of
 * presenter calls (opposite-sex list, match likes, own profile, location, match data) until
 * showOppSexInfo hands a user list to the CardGroupView. Mode, match sex, avatar and profile state
 * are mirrored into UserPrefs, so the fragment and later sessions read the same values.
 */
package com.elnenor.socialitylib.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.api.DisposableManager;
import app.permission.PermissionHelper;
import app.permission.Permissions;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.dialog.UserPrefs;
import app.dialog.ValueHolder;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.AppCache;
import app.dialog.StatusBarUtil;
import app.dialog.ActivityRouter;
import app.router.ActivityRoutes;
import app.stats.StatsReporter;
import app.stat.StatHelper;

import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchCacheInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchLikeInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MeetMeActivity;
import com.elnenor.socialitylib.discovery.MeetTipHelper;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.matchfilter.MatchFilterActivity;
import com.elnenor.socialitylib.sayhi.SayHiListener;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.sayhi.ShareForMatchActivity;
import com.elnenor.socialitylib.socialcenter.SocialCenterListenerAdapter;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BeLikeEntryView;
import com.elnenor.socialitylib.ui.widget.TipsAniView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardGroupView;
import com.bumptech.glide.Glide;

import cn.garmevio.tianutils.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppointmentFragment extends BaseFragment implements AppointmentView, View.OnClickListener {
   private ImageView filterButton;
   private BeLikeEntryView beLikeEntry;
   private LinearLayout matchEntry;
   private ImageView voiceToggle;
   private TextView titleText;
   private CardGroupView cardGroup;
   /**
    * Current card mode: 2 is friend mode and 1 is date mode, as set by switchToFriendMode and
    * switchToDateMode; the value is persisted through UserPrefs.setMatchMode.
    */
   private int matchMode = 2;
   private RelativeLayout filterTipsLayout;
   private TipsAniView filterTipsView;
   private String avatarUrl;
   private MineInfo mineInfo;
   private Handler handler = new Handler();
   /**
    * Starts true so loadMoreCards and checkUserDataReady do not fire a second request while the
    * first load runs. It is cleared by setCardData, finishRequest and the code -1 error path.
    */
   private boolean isLoading = true;
   /**
    * Sex to match against. In UserPrefs, -1 means no choice is stored; when derived, it is the
    * opposite of the user's own sex, so 1 gives 2 and 2 gives 1.
    */
   private int matchSex = 0;
   private boolean autoMatch = false;
   private long resumeTime;
   private AppointmentPresenter presenter;
   /**
    * Set only by showMineInfo; the loading ladders use it to decide whether profile data still has
    * to be fetched.
    */
   private boolean hasUserInfo = false;
   private boolean isLocating = false;
   /**
    * Written only by setRefreshing. While false, card loads go through requestLocation first.
    */
   private boolean locationGranted = false;
   private boolean hasPaused = false;
   /**
    * Limits the profile/avatar prompt dialog to one showing per resume; onResume resets it.
    */
   private boolean hasShownTips = false;
   /**
    * Mirrors the last onHiddenChanged value so the delayed runnable in showEmpty can tell whether
    * the fragment is visible.
    */
   private boolean isHiddenState = false;
   /**
    * Error text held back while cards are still on screen. It is toasted when the card group asks
    * for a refresh, and a successful showOppSexInfo clears it to an empty string.
    */
   private String pendingToast;
   private boolean isLiked = false;
   private ArrayList<MatchOppSexInfo.MatchUserInfo> userList;
   private MatchOppSexInfo.MatchUserInfo selectedUser;
   private String chosenUserId;
   /**
    * Set after logout or account change so onDestroy skips saving the card cache for the old
    * session.
    */
   private boolean skipRefresh = false;
   /**
    * Registered in bindListeners and removed in onDestroy; afterwards the field is nulled.
    */
   SocialCenterListenerAdapter cardCallback = new SocialCenterListenerAdapter() {
      @Override
      public void onLogout() {
         super.onLogout();
         skipRefresh = true;
      }

      @Override
      public void onAccountChanged() {
         super.onAccountChanged();
         skipRefresh = true;
      }

      @Override
      public void onStatusChanged(int status) {
         super.onStatusChanged(status);
         // A status change clears the liked flag; the reset does not depend on the status value.
         isLiked = false;
      }
   };
   /**
    * True after onViewCreated has opened the first-run filter screen. The request-14 result then
    * runs the setup that onViewCreated skipped, once, and clears the flag.
    */
   private boolean pendingFilterResult = false;
   /**
    * Set when showEmpty's delayed runnable fires while the fragment is hidden; onHiddenChanged
    * replays dismissLoadingAnim on the next reveal.
    */
   private boolean pendingCardRefresh = false;
   private boolean autoPlayVoice = false;
   /**
    * Swipe counters; only onCardSwiped increments them, and onPause resets both to zero.
    */
   private int totalSwipes = 0;
   private int dislikeCount = 0;

   private void openShareActivity() {
      ShareForMatchActivity.launch(this.getContext());
   }

   /**
    * isLoading is raised before the request so that loadMoreCards ignores new triggers until a
    * result arrives. Date mode saves match settings through the presenter; every other mode asks
    * it to switch the match type using matchSex.
    */
   private void loadMatchData() {
      this.isLoading = true;
      if (this.matchMode == 1) {
         this.presenter.saveMatchSettings();
      } else {
         this.presenter.switchMatchType(this.matchSex);
      }

   }

   /**
    * Swaps the voice toggle icon between its on and off drawables.
    */
   private void updateVoiceIcon(boolean enabled) {
      if (enabled) {
         this.voiceToggle.setImageResource(DrawableIds.ic_voice_on);
      } else {
         this.voiceToggle.setImageResource(DrawableIds.ic_voice_off);
      }

   }

   /**
    * Switches the title, the card backgrounds and the friend flag to friend mode. matchSex is
    * derived only when no match sex is stored and the profile is loaded. For example, user sex 1
    * stores matchSex 2. A sex other than 1 or 2 keeps the current matchSex, but that value is
    * still written to prefs.
    */
   private void switchToFriendMode() {
      this.matchMode = 2;
      this.titleText.setText("朋友");
      this.cardGroup.setBackgroundResources(DrawableIds.bg_friend_card_front, DrawableIds.bg_friend_card_back);
      int userIntroSexualiy = UserPrefs.getMatchSex(this.getContext());
      if (userIntroSexualiy == -1 && this.mineInfo != null && this.mineInfo.user_info != null) {
         int favoriteId = this.mineInfo.user_info.sex;
         if (favoriteId == 1) {
            this.matchSex = 2;
         } else if (favoriteId == 2) {
            this.matchSex = 1;
         }

         UserPrefs.setMatchSex(this.getContext(), this.matchSex);
      }

      UserPrefs.setMatchMode(this.getContext(), this.matchMode);
      this.cardGroup.setIsFriend(this.matchMode == 2);
   }

   /**
    * Date-mode counterpart of switchToFriendMode, without the match-sex derivation; setIsFriend
    * receives false here.
    */
   private void switchToDateMode() {
      this.matchMode = 1;
      this.titleText.setText("约会");
      this.cardGroup.setBackgroundResources(DrawableIds.bg_date_card_front, DrawableIds.bg_date_card_back);
      UserPrefs.setMatchMode(this.getContext(), this.matchMode);
      this.cardGroup.setIsFriend(this.matchMode == 2);
   }

   /**
    * Shows the filter tips only to a logged-in user whose "match_filter_tips" help flag is not yet
    * set. That flag is added in hideFilterTips, so the tips reappear on each swipe until
    * dismissed.
    */
   private void showFilterTips() {
      if (LoginChecker.checkLoginAndPrompt(this.getContext(), false) && UserPrefs.isHelpNotShown(this.getContext(), "match_filter_tips")) {
         this.filterTipsLayout.setVisibility(View.VISIBLE);
         // The scale-in is posted 100 ms after the layout becomes visible, so the animation runs
         // on a laid-out view.
         this.filterTipsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
               AppointmentFragment.this.filterTipsView.scaleIn(0.9F, 0.0F);
            }
         }, 100L);
      }

   }

   /**
    * Sends a matching statistics event describing the user's sex, orientation and purpose, the sex
    * of the last swiped or greeted user, and the current mode. Exceptions are caught and printed,
    * so a bad field never interrupts the lifecycle callbacks that call this.
    */
   private void reportUserInfoEvent() {
      System.currentTimeMillis();
      HashMap<String, String> map = new HashMap<>();
      try {
         if (this.mineInfo != null && this.mineInfo.user_info != null) {
            int userSex = this.mineInfo.user_info.sex;
            if (userSex == 1) {
               map.put("user_sex", "男");
            } else if (userSex == 2) {
               map.put("user_sex", "女");
            }

            String orientation = "";
            MineBaseInfo userInfo = this.mineInfo.user_info;
            // favorite_object uses the same 1/2 coding as sex
            if (userInfo.favorite_object == 1) {
               if (userInfo.sex == 1) {
                  orientation = "同性恋";
               } else if (userInfo.sex == 2) {
                  orientation = "异性恋";
               }
            } else if (userInfo.favorite_object == 2) {
               if (userInfo.sex == 2) {
                  orientation = "同性恋";
               } else if (userInfo.sex == 1) {
                  orientation = "异性恋";
               }
            }

            map.put("sexual_orientation", orientation);
            map.put("matching_purpose", this.mineInfo.user_info.intended_use);
         }

         if (this.selectedUser != null) {
            map.put("matching_sex", this.selectedUser.sex);
         }

         // Any mode other than 2 is reported as 约会 (date).
         map.put("matching_type", matchMode == 2 ? "朋友" : "约会");
         StatsReporter.reportMatching(this.getContext(), map);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends a pair statistics event. true labels it "Hi聊天", the path taken from the say-hi result
    * in bindListeners. false labels it "相互喜欢", the path taken from showLikeInfo on a mutual like.
    */
   private void reportPairEvent(boolean isSuccess) {
      HashMap<String, String> map = new HashMap<>();
      try {
         map.put("pair_type", isSuccess ? "Hi聊天" : "相互喜欢");
         if (this.mineInfo != null && this.mineInfo.user_info != null) {
            map.put("pair_goal", this.mineInfo.user_info.intended_use);
            switch(this.mineInfo.user_info.sex) {
               case 1:
                  map.put("user_sex", "男");
                  break;
               case 2:
                  map.put("user_sex", "女");
            }
         }

         if (this.selectedUser != null) {
            map.put("pair_sex", this.selectedUser.sex);
         }

         String mateStr = "";
         // Same orientation rule as reportUserInfoEvent, with a null check because mineInfo may
         // not be loaded yet.
         MineBaseInfo userInfo = this.mineInfo != null ? this.mineInfo.user_info : null;
         if (userInfo != null && userInfo.favorite_object == 1) {
            if (userInfo.sex == 1) {
               mateStr = "同性恋";
            } else if (userInfo.sex == 2) {
               mateStr = "异性恋";
            }
         } else if (userInfo != null && userInfo.favorite_object == 2) {
            if (userInfo.sex == 2) {
               mateStr = "同性恋";
            } else if (userInfo.sex == 1) {
               mateStr = "异性恋";
            }
         }

         map.put("sexual_orientation", mateStr);
         StatsReporter.reportPair(this.getContext(), map);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * When the stored emotion id is "3" and the fragment is in date mode, this forces friend mode.
    * matchSex is taken from the profile's favorite_object, the cards are cleared, a reload is
    * started and a confirm dialog with no click action is shown. refreshViews and every reveal in
    * onHiddenChanged call it.
    */
   private void refreshIfMatchMode() {
      if ("3".equals(UserPrefs.getEmotionId(this.getContext())) && this.matchMode == 1) {
         if (null != this.mineInfo && null != this.mineInfo.user_info) {
            this.matchSex = this.mineInfo.user_info.favorite_object;
         }

         this.switchToFriendMode();
         this.resetCards();
         this.setCardData(new ArrayList<>());
         if (this.locationGranted) {
            this.loadMatchData();
         } else {
            this.requestLocation();
         }

         DialogUtils.showConfirmDialog(this.getContext(), this.getView(), null);
      }

   }

   /**
    * Despite its name, this checks profile completeness and the avatar flag rather than login. On
    * failure it pauses card media and shows the completion dialog at most once per resume.
    */
   private boolean checkLoginAndPrompt() {
      if (UserPrefs.isFillInfo(this.getContext()) && UserPrefs.hasAvatar(this.getContext())) {
         return true;
      } else {
         if (this.cardGroup != null) {
            this.cardGroup.pauseMedia();
         }

         if (!this.hasShownTips) {
            this.hasShownTips = true;
            DialogUtils.checkSmallWindowAndAvatar(this.getContext(), this.getView());
         }

         return false;
      }
   }

   /**
    * Returns true only if location was already granted. Otherwise it starts a location request and
    * returns false, so callers must stop and wait for the presenter to call back.
    */
   private boolean ensureLocated() {
      if (!this.locationGranted) {
         this.requestLocation();
         return false;
      } else {
         return true;
      }
   }

   /**
    * Asks for location permission, then fetches one fix. isLocating blocks overlapping fixes and
    * is cleared on completion and on denial.
    */
   private void requestLocation() {
      PermissionHelper.request(Permissions.LOCATION_PERMISSIONS, this.getContext(), new PermissionHelper.PermissionCallback() {
         @Override
         public void onGranted() {
            if (!AppointmentFragment.this.isLocating) {
               AppointmentFragment.this.isLocating = true;
               (new LocationClient()).location(AppointmentFragment.this.getContext(), new LocationClient.OnLocationListener() {
                  @Override
                  public boolean isPrivacyAgree() {
                     return FileUtils2.isPrivacyAgreed();
                  }

                  @Override
                  public void onComplete(LocationBean bean, int error) {
                     AppointmentFragment.this.isLocating = false;
                     if (bean != null) {
                        String longitude = null;
                        String latitude = null;

                        try {
                           longitude = String.valueOf(bean.getLongitude());
                           latitude = String.valueOf(bean.getLatitude());
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                        // Coordinates are stored as strings in prefs before the presenter receives
                        // them.
                        UserPrefs.setLongitude(AppointmentFragment.this.getContext(), longitude);
                        UserPrefs.setLatitude(AppointmentFragment.this.getContext(), latitude);
                        AppointmentFragment.this.presenter.sendLike(longitude, latitude);
                     } else {
                        String permissionError = "";
                        // Error 12 appends a "no location permission" suffix to the failure toast.
                        // After the toast, loadMineInfo is called.
                        if (error == 12) {
                           permissionError = "，没有定位权限";
                        }

                        ToastUtils.show(AppointmentFragment.this.getContext(), "获取当前位置失败" + permissionError, Toast.LENGTH_SHORT);
                        AppointmentFragment.this.presenter.loadMineInfo();
                     }

                  }
               });
            }

         }

         @Override
         public void onDenied() {
            // A denial skips location entirely and falls back to loading the user's own profile.
            AppointmentFragment.this.isLocating = false;
            AppointmentFragment.this.presenter.loadMineInfo();
         }
      });
   }

   /**
    * Does nothing while a request is in flight. It shows the loading state if the deck is empty,
    * then issues the first missing step: the opposite-sex list, the match likes, location, or the
    * match data itself. A logged-out user gets loadMineInfo instead.
    */
   private void loadMoreCards() {
      if (!this.isLoading) {
         if (this.cardGroup.isCardEmpty()) {
            this.resetCards();
         }

         if (LoginChecker.checkLoginAndPrompt(this.getContext(), false)) {
            if (!PermissionChecker2.isUserInfoLoaded()) {
               this.isLoading = true;
               this.presenter.loadOppSexList();
            } else if (!this.hasUserInfo) {
               this.isLoading = true;
               this.presenter.loadMatchLikes();
            } else if (this.locationGranted) {
               this.loadMatchData();
            } else {
               this.requestLocation();
            }
         } else {
            this.presenter.loadMineInfo();
         }

      }
   }

   /**
    * Acts only while the tips are visible. It stores the help flag so showFilterTips stops showing
    * them, and hides the layout only after the scale-out animation ends.
    */
   private void hideFilterTips() {
      if (this.filterTipsLayout.isShown()) {
         UserPrefs.addHelpFlag(this.getContext(), "match_filter_tips");
         this.filterTipsView.scaleOut(0.9F, 0.0F, new TipsAniView.OnHideListener() {
            @Override
            public void onHidden() {
               AppointmentFragment.this.filterTipsLayout.setVisibility(View.GONE);
            }
         });
      }

   }

   /**
    * Reapplies the stored state to the views: match sex, mode styling, avatar background, voice
    * icon and be-like badge. It ends with the emotion-id check in refreshIfMatchMode.
    * switchToFriendMode or switchToDateMode runs again here even though restoreMode already chose
    * the mode.
    */
   private void refreshViews() {
      int sex = UserPrefs.getMatchSex(this.getContext());
      if (sex != -1) {
         this.matchSex = sex;
      }

      if (this.matchMode == 2) {
         this.switchToFriendMode();
      } else if (this.matchMode == 1) {
         this.switchToDateMode();
      }

      // avatarUrl keeps the URL loaded here so onResume can detect a changed avatar.
      if (UserPrefs.isShowCartoonState(this.getContext())) {
         this.avatarUrl = UserPrefs.getCartoonIcon(this.getContext());
      } else {
         this.avatarUrl = UserPrefs.getUserIcon(this.getContext());
      }

      if (!TextUtils.isEmpty(this.avatarUrl)) {
         this.cardGroup.loadBackgroundImage(this.avatarUrl);
      }

      this.autoPlayVoice = UserPrefs.isVoiceAutoPlay(this.getContext());
      this.updateVoiceIcon(this.autoPlayVoice);
      this.beLikeEntry.setData(AppCache.getBeLikeInfo(this.getContext()));
      this.refreshIfMatchMode();
   }

   /**
    * Only shows the card group's loading state; it does not clear the card data.
    */
   private void resetCards() {
      this.cardGroup.showLoading();
   }

   /**
    * Chooses the starting mode. For a logged-in user, emotion id "3" forces friend mode. Otherwise
    * a stored non-zero mode wins, and with no stored mode an incomplete profile falls back to
    * friend mode. A logged-out user only restores the stored match sex.
    */
   private void restoreMode() {
      if (LoginChecker.checkLoginAndPrompt(this.getContext(), false)) {
         String userIntroSexualiy = UserPrefs.getEmotionId(this.getContext());
         if ("3".equals(userIntroSexualiy)) {
            this.matchMode = 2;
            UserPrefs.setMatchMode(this.getContext(), this.matchMode);
         } else {
            int matchModePref = UserPrefs.getMatchSex(this.getContext());
            if (matchModePref != -1) {
               this.matchSex = matchModePref;
            }

            matchModePref = UserPrefs.getMatchMode(this.getContext());
            if (matchModePref != 0) {
               this.matchMode = matchModePref;
            } else if (!UserPrefs.isFillInfo(this.getContext())) {
               this.matchMode = 2;
               UserPrefs.setMatchMode(this.getContext(), this.matchMode);
            }
         }
      } else {
         int matchModePref = UserPrefs.getMatchSex(this.getContext());
         if (matchModePref != -1) {
            this.matchSex = matchModePref;
         }
      }

      this.cardGroup.setIsFriend(this.matchMode == 2);
   }

   /**
    * Every path that supplies a deck, including the empty decks used to clear the screen, goes
    * through here, so passing data always ends the loading state.
    */
   private void setCardData(ArrayList<MatchOppSexInfo.MatchUserInfo> data) {
      this.isLoading = false;
      this.cardGroup.setData(data);
   }

   /**
    * Opens the filter screen with request code 14, the code handled in onActivityResult. The
    * "type" extra is the stored match sex if one exists, otherwise the opposite of the user's own
    * sex, otherwise 0. A loaded profile whose sex is neither 1 nor 2 sends no type.
    */
   private void openMatchFilter() {
      StatHelper.onEventRes(this.getContext(), StringRes2.stat_match_filter);
      Intent intent = new Intent(this.getContext(), MatchFilterActivity.class);
      intent.putExtra("mode", this.matchMode);
      if (UserPrefs.getMatchSex(this.getContext()) != -1) {
         intent.putExtra("type", this.matchSex);
      } else if (this.mineInfo != null && this.mineInfo.user_info != null) {
         int myGender = this.mineInfo.user_info.sex;
         if (myGender == 1) {
            intent.putExtra("type", 2);
         } else if (myGender == 2) {
            intent.putExtra("type", 1);
         }
      } else {
         intent.putExtra("type", 0);
      }

      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      this.startActivityForResult(intent, 14);
   }

   /**
    * Blocks matching and shows a wait dialog. For example, 125 seconds is shown as 2 minutes and 5
    * seconds. The dialog's button opens the share screen after a 450 ms delay.
    */
   @Override
   public void showRemaining(int totalSeconds) {
      int mins = totalSeconds / 60;
      int secs = totalSeconds % 60;
      this.cardGroup.setAllowMatch(false);
      DialogUtils.showRelaxDialog(this.getContext(), this.getView(), mins, secs, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AppointmentFragment.this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  AppointmentFragment.this.openShareActivity();
               }
            }, 450L);
         }
      });
   }

   /**
    * EventBus delivers events on the main thread, so the be-like badge can be updated directly.
    * Only BE_LIKE_NEW_TIPS is handled, and its first argument must be a BeLikeInfo.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void Event(EventMessage message) {
      EventId eventId = message.getEventId();
      Object[] args = message.getArgs();
      if (eventId == EventId.BE_LIKE_NEW_TIPS) {
         this.beLikeEntry.setData((BeLikeInfo)args[0]);
      }

   }

   /**
    * Marks user info as loaded in the shared PermissionChecker2 flag, so later loading ladders
    * skip loadOppSexList, and then requests match likes.
    */
   @Override
   public void showLoading() {
      PermissionChecker2.setUserInfoLoaded(true);
      this.isLoading = true;
      this.presenter.loadMatchLikes();
   }

   /**
    * Ends the loading animation after 3 seconds. If the fragment is hidden by then, the dismissal
    * is deferred to the next onHiddenChanged reveal.
    */
   @Override
   public void showEmpty() {
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            if (!AppointmentFragment.this.isHiddenState) {
               AppointmentFragment.this.cardGroup.dismissLoadingAnim();
            } else {
               AppointmentFragment.this.pendingCardRefresh = true;
            }

         }
      }, 3000L);
   }

   /**
    * Handles presenter errors by code. 16010 and 16030 mark the profile as incomplete and prompt
    * once per resume. 16004 and 16007 are no-match results. 16031 leads to either a tips dialog or
    * the VIP centre. Any other code is toasted.
    */
   @Override
   public void showError(int code, String msg) {
      if (code == 16010 || code == 16030) {
         if (this.cardGroup != null) {
            this.cardGroup.pauseMedia();
         }

         UserPrefs.setFillInfo(this.getContext(), false);
         if (!this.hasShownTips) {
            this.hasShownTips = true;
            DialogUtils.checkSmallWindowAndAvatar(this.getContext(), this.getView());
         }
      } else if (code == 16004 || code == 16007) {
         // If cards are still showing, the message is held in pendingToast. It is shown once the
         // deck asks for more cards, so the current cards are not interrupted.
         if (TextUtils.isEmpty(msg)) {
            msg = "没有符合条件的用户";
         }

         if (this.cardGroup.isCardEmpty()) {
            this.cardGroup.showNetworkOrEmpty();
         } else {
            this.pendingToast = msg;
         }
      } else if (code == 16031) {
         if (UserPrefs.isVip(this.getContext())) {
            DialogUtils.showNoMatchUserTips(this.getContext(), this.getView());
         } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("sort", 5);
            // Non-VIP users are routed to the VIP centre with sort 5 and request code 4369.
            ActivityRouter.openForResult(this.getContext(), ActivityRoutes.VIP_CENTER, params, 4369, -1);
         }
      } else {
         ToastUtils.show(this.getContext(), "" + msg, Toast.LENGTH_SHORT);
         // Only code -1 with an empty deck ends loading here and switches the deck to its
         // network/empty view.
         if (code == -1 && this.cardGroup.isCardEmpty()) {
            this.isLoading = false;
            this.cardGroup.showNetworkOrEmpty();
         }
      }

   }

   /**
    * Drops responses whose requestMode is neither 0 nor the current mode. This keeps a late reply
    * for the other mode from filling the deck.
    */
   @Override
   public void showOppSexInfo(MatchOppSexInfo opposite, int requestMode) {
      if (requestMode == 0 || requestMode == this.matchMode) {
         this.pendingToast = "";
         MatchCacheInfo matchCacheInfo = null;
         Object cacheObj;
         if (this.matchMode == 1) {
            cacheObj = AppCache.getMatchCardInfo(this.getContext());
            if (cacheObj instanceof MatchCacheInfo) {
               matchCacheInfo = (MatchCacheInfo)cacheObj;
            }
         } else if (this.matchMode == 2) {
            cacheObj = AppCache.getFriendCardInfo(this.getContext());
            if (cacheObj instanceof MatchCacheInfo) {
               matchCacheInfo = (MatchCacheInfo)cacheObj;
            }
         }

         // cached cards are put in front unless they are older than a day
         if (matchCacheInfo != null) {
            boolean isCacheExpired = ViewUtils.isExpired(86400, matchCacheInfo.saveTimeStamp);
            if (!isCacheExpired) {
               if (matchCacheInfo.cacheData != null && matchCacheInfo.cacheData.size() > 0) {
                  // Cached cards go in front of the fresh list. The cache for this mode is cleared
                  // once used, and also when expired, so the cards are reused at most once.
                  opposite.userInfo.addAll(0, matchCacheInfo.cacheData);
                  if (this.matchMode == 1) {
                     AppCache.clearMatchCardInfo(this.getContext());
                  } else if (this.matchMode == 2) {
                     AppCache.clearFriendCardInfo(this.getContext());
                  }
               }
            } else if (this.matchMode == 1) {
               AppCache.clearMatchCardInfo(this.getContext());
            } else if (this.matchMode == 2) {
               AppCache.clearFriendCardInfo(this.getContext());
            }
         }

         SayHiManager.getInstance().setSayHiCount(opposite.sayhi_total_num);
         // Duplicates are removed after the merge, so the check covers cached and fresh cards
         // together. The same list object becomes both the deck and userList.
         ViewUtils.removeDuplicateUsers(opposite.userInfo);
         this.setCardData(opposite.userInfo);
         this.userList = opposite.userInfo;
         // Matching stays enabled only while both the total and the daily remaining counts are
         // positive; a zero in either disables it.
         if (opposite.surplus > 0 && opposite.today_surplus > 0) {
            this.cardGroup.setAllowMatch(true);
         } else {
            this.cardGroup.setAllowMatch(false);
         }

         this.cardGroup.setSayHiCount(opposite.remainder);
      }

   }

   @Override
   public void finishRequest() {
      this.isLoading = false;
   }

   /**
    * Mirrors the profile into UserPrefs (VIP state, sex, emotion id, favorite object, identity
    * state, display flags, avatars, talk ban), then continues loading through location or match
    * data. A null info still marks hasUserInfo and continues loading.
    */
   @Override
   public void showMineInfo(MineInfo info) {
      this.hasUserInfo = true;
      this.mineInfo = info;
      if (info != null) {
         UserPrefs.setVipExpireTime(this.getContext(), info.vip_expire_time);
         if (info.match != null) {
            this.autoMatch = info.match.autoMatch;
            SayHiManager.getInstance().setSayHiCount(info.match.sayhi_total_num);
            this.cardGroup.setShowSayhi(this.autoMatch);
         }

         if (info.dating_field != null && info.dating_field.size() > 0) {
            UserPrefs.setFillFriendField(this.getContext(), true);
         } else {
            UserPrefs.setFillFriendField(this.getContext(), false);
         }

         if (info.user_info != null) {
            UserPrefs.setUserSexual(this.getContext(), info.user_info.sex);
            UserPrefs.setEmotionId(this.getContext(), info.user_info.emotion_id);
            UserPrefs.setFavoriteId(this.getContext(), info.user_info.favorite_object);
            // Emotion id "3" forces friend mode here too, matching restoreMode and
            // refreshIfMatchMode.
            if ("3".equals(info.user_info.emotion_id)) {
               this.switchToFriendMode();
            }

            String mySex = null;
            if (info.user_info.sex == 1) {
               mySex = "男";
            } else if (info.user_info.sex == 2) {
               mySex = "女";
            }

            if (!TextUtils.isEmpty(mySex)) {
               UserPrefs.setUserSex(this.getContext(), mySex);
            }

            // matchSex is derived only when no match sex is stored; this.mineInfo is the same
            // object as info after the assignment above.
            if (UserPrefs.getMatchSex(this.getContext()) == -1) {
               if (info.user_info.sex == 1) {
                  this.matchSex = 2;
               } else if (this.mineInfo.user_info.sex == 2) {
                  this.matchSex = 1;
               }

               UserPrefs.setMatchSex(this.getContext(), this.matchSex);
            }

            String identifyState = info.user_info.authenticate_status;
            // An empty authenticate_status is stored as state 3, and state 3 clears the
            // only-certify flag.
            UserPrefs.setIdentifyState(this.getContext(), TextUtils.isEmpty(identifyState) ? 3 : Integer.valueOf(identifyState));
            if (UserPrefs.getIdentifyState(this.getContext()) == 3) {
               UserPrefs.setOnlyCertify(this.getContext(), false);
            }
         }

         if (info.displayConfig != null) {
            UserPrefs.setFillInfo(this.getContext(), !info.displayConfig.requireComplement);
            UserPrefs.setHasVirtualAvatar(this.getContext(), !info.displayConfig.requireCtIcon);
            UserPrefs.setAvatarIllegal(this.getContext(), info.displayConfig.mainImageIllegal);
            UserPrefs.setIllegalAvatarUrl(this.getContext(), info.displayConfig.illegalIconUrl);
         }

         // The first media image counts as the avatar only when is_icon is 1. This check reads the
         // cartoon-state pref before the intercalate block below updates it, so it uses the
         // previously stored value.
         if (info.media_images != null && info.media_images.size() > 0) {
            MediaData data = info.media_images.get(0);
            if (data.is_icon == 1) {
               UserPrefs.setUserIcon(this.getContext(), data.photo_url);
               if (UserPrefs.isShowCartoonState(this.getContext()) && info.cartoonIcon != null) {
                  this.cardGroup.loadBackgroundImage(info.cartoonIcon.url);
               } else {
                  this.cardGroup.loadBackgroundImage(data.photo_url);
               }
            } else if (info.cartoonIcon != null) {
               this.cardGroup.loadBackgroundImage(info.cartoonIcon.url);
            }
         }

         if (info.intercalate != null) {
            UserPrefs.setShowCartoonState(this.getContext(), info.intercalate.show_ct_icon == 1);
         }

         if (info.cartoonIcon != null) {
            UserPrefs.setCartoonIcon(this.getContext(), info.cartoonIcon.url);
            UserPrefs.setCartoonIconWithoutBg(this.getContext(), info.cartoonIcon.without_bg);
         }

         if (info.ban_talk != null) {
            UserPrefs.setBanTalk(this.getContext(), info.ban_talk.is_ban);
            UserPrefs.setBanTalkInfo(this.getContext(), info.ban_talk.data != null ? info.ban_talk.data.toString() : "");
         }

         UserPrefs.setVip(this.getContext(), info.is_vip == 1);
      }

      if (this.locationGranted) {
         this.loadMatchData();
      } else {
         this.requestLocation();
      }

   }

   /**
    * Stores its argument as the location-granted flag; true also starts loading match data at
    * once.
    */
   @Override
   public void setRefreshing(boolean refreshing) {
      this.locationGranted = refreshing;
      if (refreshing) {
         this.loadMatchData();
      }

   }

   /**
    * On a mutual match, this posts MATCH_SUCCESS, reports the pair, replays the swipe snapshot and
    * pauses media. It then opens the match-success screen with the chosen user, the mode flag,
    * bud_num and a blurred, downscaled screenshot.
    */
   @Override
   public void showLikeInfo(MatchLikeInfo mLikeInfo) {
      if (mLikeInfo.isMatch) {
         EventBus.getDefault().post(new EventMessage(EventId.MATCH_SUCCESS, true));
         this.reportPairEvent(false);
         this.cardGroup.replaySnapshotSwipe();
         HashMap<String, Object> params = new HashMap<>();
         params.put("userinfo", mLikeInfo.choiceInfo);
         params.put("type", this.matchMode == 2);
         params.put("bud_num", mLikeInfo.bud_num);
         if (this.cardGroup != null) {
            this.cardGroup.pauseMedia();
         }

         params.put("thumb", ViewUtils.scaleBitmapKeepConfig(ViewUtils.captureBlurredScreen(this.getContext(), -1509949440), 500));
         ActivityRouter.openWithMode(this.getContext(), ActivityRoutes.MATCH_SUCCESS, params, 1);
      }

      // Every like result updates whether matching is allowed, not only a mutual match.
      if (mLikeInfo.surplus > 0 && mLikeInfo.today_surplus > 0) {
         this.cardGroup.setAllowMatch(true);
      } else {
         this.cardGroup.setAllowMatch(false);
      }

   }

   /**
    * Returns true only when both the shared user-info flag and hasUserInfo are set. Otherwise it
    * starts the missing load if none is running and toasts a reading or a poor-network message,
    * depending on network availability.
    */
   public boolean checkUserDataReady() {
      if (PermissionChecker2.isUserInfoLoaded() && this.hasUserInfo) {
         return true;
      } else {
         if (!this.isLoading) {
            if (this.cardGroup.isCardEmpty()) {
               this.resetCards();
            }

            if (!PermissionChecker2.isUserInfoLoaded()) {
               this.isLoading = true;
               this.presenter.loadOppSexList();
            } else if (!this.hasUserInfo) {
               this.isLoading = true;
               this.presenter.loadMatchLikes();
            }
         }

         if (ViewUtils.isNetworkAvailable(this.getContext())) {
            ToastUtils.show(this.getContext(), "正在读取用户数据", Toast.LENGTH_SHORT);
         } else {
            ToastUtils.show(this.getContext(), "当前网络不佳，请稍后再试", Toast.LENGTH_SHORT);
         }

         return false;
      }
   }

   /**
    * Request 10 is the mode-selection screen from onClick. Request 14 is the filter screen.
    * Request 16 carries an uploaded image path. Request 21 carries a certification result.
    * Requests 12 and 8007 reload likes and cards.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
         // A null result skips the mode switch and falls through to the deck reset and reload
         // below.
         if (data != null) {
            int mode = data.getIntExtra("mode", this.matchMode);
            // Choosing the current mode again changes nothing; a new mode must pass the login,
            // data, profile and location checks in that order, and each failure returns early.
            if (mode == this.matchMode) {
               return;
            }

            if (!LoginChecker.checkLogin(this.getContext())) {
               return;
            }

            if (!this.checkUserDataReady()) {
               return;
            }

            if (!this.checkLoginAndPrompt()) {
               return;
            }

            if (!this.ensureLocated()) {
               return;
            }

            if (mode == 2) {
               this.switchToFriendMode();
            } else {
               String userEmotion = UserPrefs.getEmotionId(this.getContext());
               // Emotion id "3" may not enter date mode. The confirm dialog's click switches to
               // friend mode and loads, and the early return skips the generic reload.
               if ("3".equals(userEmotion)) {
                  DialogUtils.showConfirmDialog(this.getContext(), this.getView(), new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        AppointmentFragment.this.switchToFriendMode();
                        AppointmentFragment.this.loadMatchData();
                     }
                  });
                  return;
               }

               this.switchToDateMode();
            }
         }

         this.resetCards();
         this.setCardData(new ArrayList<>());
         if (this.locationGranted) {
            this.loadMatchData();
         } else {
            this.requestLocation();
         }
      } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
         this.isLoading = true;
         this.presenter.loadMatchLikes();
      } else if (requestCode == 8007 && resultCode == Activity.RESULT_OK) {
         this.isLoading = false;
         this.loadMoreCards();
      } else if (requestCode == 14) {
         if (resultCode == Activity.RESULT_OK) {
            // A successful filter result re-reads the chosen match sex. After the first-run screen
            // it runs the deferred setup; otherwise it clears the deck and reloads through the
            // usual checks.
            this.matchSex = UserPrefs.getMatchSex(this.getContext());
            if (this.pendingFilterResult) {
               this.pendingFilterResult = false;
               this.restoreMode();
               this.bindListeners();
               this.initPresenter();
               this.refreshViews();
            } else {
               this.resetCards();
               this.setCardData(new ArrayList<>());
               if (!LoginChecker.checkLoginAndPrompt(this.getContext(), false)) {
                  this.presenter.loadMineInfo();
               } else {
                  if (!this.checkUserDataReady()) {
                     return;
                  }

                  if (!this.checkLoginAndPrompt()) {
                     return;
                  }

                  if (!this.ensureLocated()) {
                     return;
                  }

                  if (this.locationGranted) {
                     this.loadMatchData();
                  } else {
                     this.requestLocation();
                  }
               }
            }
         } else if (this.pendingFilterResult) {
            this.pendingFilterResult = false;
            this.restoreMode();
            this.bindListeners();
            this.initPresenter();
            this.refreshViews();
         }
      } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
         // The uploaded image replaces the background only when the cartoon avatar is not being
         // shown.
         if (!UserPrefs.isShowCartoonState(this.getContext())) {
            String uploadImgPath = data.getStringExtra("uploadImgPath");
            this.cardGroup.loadBackgroundImage(uploadImgPath);
         }

         this.loadMoreCards();
      } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
         // CERTIFY_SUCCESS 1 and 2 each show a different dialog; any other value shows nothing.
         int code = data.getIntExtra("CERTIFY_SUCCESS", 0);
         if (code == 1) {
            DialogUtils.showNormalTipsDialog(this.getContext(), this.getView());
         } else if (code == 2) {
            DialogUtils.showContentHint(this.getContext(), this.getView());
         }
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
   }

   /**
    * Dispatches clicks by comparing the view identity with each bound view.
    */
   @Override
   public void onClick(View v) {
      if (this.voiceToggle == v) {
         this.autoPlayVoice = !this.autoPlayVoice;
         this.updateVoiceIcon(this.autoPlayVoice);
         UserPrefs.setVoiceAutoPlay(this.getContext(), this.autoPlayVoice);
         // The first toggle shows a help dialog in place of the toast and sets the
         // "card_voice_control_tips" flag, so later toggles only toast.
         if (UserPrefs.isHelpNotShown(this.getContext(), "card_voice_control_tips")) {
            UserPrefs.addHelpFlag(this.getContext(), "card_voice_control_tips");
            DialogUtils.showVoiceCallFailed(this.getContext(), this.getView());
         } else {
            ToastUtils.show(this.getContext(), this.autoPlayVoice ? "已开启自动播放语音" : "已关闭自动播放语音", Toast.LENGTH_SHORT);
         }
      } else if (this.filterButton == v) {
         this.openMatchFilter();
         this.hideFilterTips();
      } else if (v == this.beLikeEntry) {
         // The start is recorded only when the cartoon permissions check passes.
         if (PermissionChecker2.checkPermissions(this.getContext(), PermissionChecker2.cartoonPermissions())) {
            MeetMeActivity.recordFirstStart(this.getContext());
         }
      } else if (v == this.matchEntry) {
         StatHelper.onEventRes(this.getContext(), StringRes2.stat_match_mode);
         HashMap<String, Object> params = new HashMap<>();
         params.put("persontype", this.matchMode);
         params.put("personsex", this.matchSex);
         // Request code 10 matches the mode-selection branch in onActivityResult; the current mode
         // and sex are passed as persontype and personsex.
         ActivityRouter.openForResult(this.getContext(), ActivityRoutes.MATCH_MODE_SELECT, params, 10, 3);
      } else if (v == this.filterTipsLayout) {
         this.hideFilterTips();
      }

   }

   /**
    * Inflates the fragment layout and pads it for the status bar; all view lookups happen later in
    * bindViews.
    */
   @Override
   @Nullable
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceIds.fragment_appointment, container, false);
      StatusBarUtil.padViewForStatusBar(view, this.getContext());
      return view;
   }

   /**
    * Before release it reports stats if hidden and persists match sex (only once a profile has
    * loaded) and mode. It saves the card cache unless the session changed, disposes subscriptions
    * keyed by this fragment's hashCode and detaches the presenter.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      if (LoginChecker.checkLoginAndPrompt(this.getContext(), false) && UserPrefs.isFillInfo(this.getContext()) && UserPrefs.hasAvatar(this.getContext()) && this.isHidden()) {
         this.reportUserInfoEvent();
      }

      if (this.mineInfo != null) {
         UserPrefs.setMatchSex(this.getContext(), this.matchSex);
      }

      UserPrefs.setMatchMode(this.getContext(), this.matchMode);
      if (this.cardGroup != null && !this.skipRefresh) {
         this.cardGroup.saveCache(this.matchMode);
      }

      DisposableManager.getInstance().disposeById(this.hashCode());
      ValueHolder.getInstance().clearValue();
      if (this.presenter != null) {
         this.presenter.detachView();
      }

      Glide.get(this.getContext()).clearMemory();
      // Pending delayed runnables are removed before the handler is dropped, so none of them run
      // against a destroyed fragment.
      if (this.handler != null) {
         this.handler.removeCallbacksAndMessages((Object)null);
         this.handler = null;
      }

      EventBus.getDefault().unregister(this);
      SocialCenterManager.getInstance().removeListener(this.cardCallback);
      this.cardCallback = null;
   }

   /**
    * Tracks visibility for showEmpty. A reveal replays a deferred dismissal and repeats the
    * emotion-id mode check; hiding pauses media and blocks touches.
    */
   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      this.isHiddenState = hidden;
      if (!hidden) {
         if (this.pendingCardRefresh) {
            this.pendingCardRefresh = false;
            this.cardGroup.dismissLoadingAnim();
         }

         this.refreshIfMatchMode();
      } else if (this.cardGroup != null) {
         this.cardGroup.pauseMedia();
         this.cardGroup.disableTouch();
      }

   }

   /**
    * paused comes from BaseFragment. When it is set, only the base behaviour runs; otherwise media
    * is paused, touches are disabled and stats are reported when visible. The swipe counters are
    * reset either way.
    */
   @Override
   public void onPause() {
      if (this.paused) {
         super.onPause();
      } else {
         if (this.cardGroup != null) {
            this.cardGroup.pauseMedia();
            this.cardGroup.disableTouch();
         }

         if (LoginChecker.checkLoginAndPrompt(this.getContext(), false) && UserPrefs.isFillInfo(this.getContext()) && UserPrefs.hasAvatar(this.getContext()) && !this.isHidden()) {
            this.reportUserInfoEvent();
         }

         this.dislikeCount = 0;
         this.totalSwipes = 0;
         super.onPause();
      }
   }

   /**
    * Resets the once-per-resume prompt. It reloads the background only when the stored avatar
    * differs from avatarUrl; avatarUrl itself is updated only in refreshViews.
    */
   @Override
   public void onResume() {
      super.onResume();
      this.hasShownTips = false;
      this.hasPaused = false;
      this.resumeTime = System.currentTimeMillis();
      if (this.cardGroup != null && !this.isHidden()) {
         this.cardGroup.startAvatarAnim();
         this.cardGroup.enableTouch();
      }

      String newAvatar;
      if (UserPrefs.isShowCartoonState(this.getContext())) {
         newAvatar = UserPrefs.getCartoonIcon(this.getContext());
      } else {
         newAvatar = UserPrefs.getUserIcon(this.getContext());
      }

      if (!TextUtils.isEmpty(newAvatar) && !newAvatar.equals(this.avatarUrl)) {
         this.cardGroup.loadBackgroundImage(newAvatar);
      }

   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   /**
    * Views must be bound before anything else touches them. A logged-out first run shows the
    * loading state and opens the filter screen after 300 ms. All other setup then waits for the
    * request-14 result.
    */
   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.bindViews(view);
      EventBus.getDefault().register(this);
      if (!LoginChecker.checkLoginAndPrompt(this.getContext(), false) && UserPrefs.isHelpNotShown(this.getContext(), "chooseMatchSexFlag")) {
         this.resetCards();
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               UserPrefs.addHelpFlag(AppointmentFragment.this.getContext(), "chooseMatchSexFlag");
               Intent intent = new Intent(AppointmentFragment.this.getContext(), MatchFilterActivity.class);
               intent.putExtra("mode", AppointmentFragment.this.matchMode);
               intent.putExtra("type", AppointmentFragment.this.matchSex);
               intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               AppointmentFragment.this.startActivityForResult(intent, 14);
               // Set after startActivityForResult inside the same runnable, before any result can
               // be delivered back on the main thread.
               AppointmentFragment.this.pendingFilterResult = true;
            }
         }, 300L);
      } else {
         this.restoreMode();
         this.bindListeners();
         this.initPresenter();
         this.refreshViews();
      }

   }

   /**
    * Wires clicks, press-alpha feedback, the card callbacks, the social-centre listener and a new
    * say-hi listener. Each call adds another say-hi listener, and both setup paths call this once.
    */
   public void bindListeners() {
      this.beLikeEntry.setOnClickListener(this);
      this.matchEntry.setOnClickListener(this);
      this.filterButton.setOnClickListener(this);
      this.voiceToggle.setOnClickListener(this);
      this.filterTipsLayout.setOnClickListener(this);
      this.beLikeEntry.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8F));
      this.matchEntry.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8F));
      this.voiceToggle.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8F));
      this.filterButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8F));
      this.cardGroup.setOnCardDataUpdateListener(new CardGroupView.CardDataUpdateListener() {
         // Called when the deck needs cards. A refresh first toasts any held error and shows
         // loading; then it loads match data, or the profile when logged out.
         @Override
         public void onDataRequest(boolean refresh) {
            if (refresh) {
               if (!TextUtils.isEmpty(AppointmentFragment.this.pendingToast)) {
                  ToastUtils.show(AppointmentFragment.this.getContext(), AppointmentFragment.this.pendingToast, Toast.LENGTH_SHORT);
               }

               AppointmentFragment.this.resetCards();
            }

            if (LoginChecker.checkLoginAndPrompt(AppointmentFragment.this.getContext(), false)) {
               AppointmentFragment.this.loadMatchData();
            } else {
               AppointmentFragment.this.presenter.loadMineInfo();
            }

         }
      });
      this.cardGroup.setOnCardCallBackListener(new CardGroupView.CardGroupCallback() {
         // Opens the card entry screen only after the login, user-data, profile and location
         // checks all pass.
         @Override
         public void onLikeClick() {
            if (LoginChecker.checkLogin(AppointmentFragment.this.getContext())) {
               if (!AppointmentFragment.this.checkUserDataReady()) {
                  return;
               }

               if (!AppointmentFragment.this.checkLoginAndPrompt()) {
                  return;
               }

               if (!AppointmentFragment.this.ensureLocated()) {
                  return;
               }

               ActivityRouter.open(AppointmentFragment.this.getContext(), ActivityRoutes.CARD_ENTRY, null);
            }

         }

         // Empties the deck; loadMoreCards then sees the empty deck, shows loading and restarts
         // the load ladder.
         @Override
         public void onPassClick() {
            AppointmentFragment.this.setCardData(new ArrayList<>());
            AppointmentFragment.this.loadMoreCards();
         }

         @Override
         public void onRetryClick() {
            AppointmentFragment.this.openMatchFilter();
         }

         // A right swipe sends requestOppSex with 0 and a left swipe with 1, after per-mode
         // statistics. Left swipes may also show a meet tip; every swipe records the card as
         // selectedUser and counts toward totalSwipes.
         @Override
         public void onCardSwiped(boolean left, float factor, MatchOppSexInfo.MatchUserInfo data) {
            AppointmentFragment.this.cardGroup.pauseMedia();
            AppointmentFragment.this.selectedUser = data;
            AppointmentFragment.this.showFilterTips();
            if (!left) {
               if (AppointmentFragment.this.matchMode == 1) {
                  StatHelper.onEventRes(AppointmentFragment.this.getContext(), StringRes2.stat_date_like);
               } else {
                  StatHelper.onEventRes(AppointmentFragment.this.getContext(), StringRes2.stat_friend_like);
               }

               AppointmentFragment.this.presenter.requestOppSex(AppointmentFragment.this.matchMode, data.userId, 0);
            } else {
               if (AppointmentFragment.this.matchMode == 1) {
                  StatHelper.onEventRes(AppointmentFragment.this.getContext(), StringRes2.stat_date_pass);
               } else {
                  StatHelper.onEventRes(AppointmentFragment.this.getContext(), StringRes2.stat_friend_pass);
               }

               MeetTipHelper.getInstance().maybeShowTip(AppointmentFragment.this.getView());
               AppointmentFragment.this.presenter.requestOppSex(AppointmentFragment.this.matchMode, data.userId, 1);
            }

            if (left) {
               AppointmentFragment.this.dislikeCount++;
            }

            AppointmentFragment.this.totalSwipes++;
         }

         // Sends the same 0 or 1 request as onCardSwiped, without statistics, tips or counters.
         @Override
         public void onSwipeRequested(boolean left, float factor, MatchOppSexInfo.MatchUserInfo data) {
            if (!left) {
               AppointmentFragment.this.presenter.requestOppSex(AppointmentFragment.this.matchMode, data.userId, 0);
            } else {
               AppointmentFragment.this.presenter.requestOppSex(AppointmentFragment.this.matchMode, data.userId, 1);
            }

         }

         // Records the greeted user and hands the greeting to SayHiManager. The outcome comes back
         // through the say-hi listener's onMatchResult below.
         @Override
         public void onMatchClick(MatchOppSexInfo.MatchUserInfo data) {
            AppointmentFragment.this.cardGroup.pauseMedia();
            AppointmentFragment.this.selectedUser = data;
            AppointmentFragment.this.chosenUserId = data.userId;
            if (AppointmentFragment.this.matchMode == 1) {
               StatHelper.onEventRes(AppointmentFragment.this.getContext(), StringRes2.stat_date_say_hi);
            } else {
               StatHelper.onEventRes(AppointmentFragment.this.getContext(), StringRes2.stat_friend_say_hi);
            }

            SayHiManager.getInstance().sayHi(AppointmentFragment.this.getContext(), AppointmentFragment.this.chosenUserId, AppointmentFragment.this.matchMode);
         }
      });
      SocialCenterManager.getInstance().addListener(this.cardCallback);
      SayHiManager.getInstance().addListener(new SayHiListener() {
         @Override
         public void onRemainderChanged(int remainder) {
            AppointmentFragment.this.cardGroup.setSayHiCount(remainder);
         }

         // Updates the match allowance and remaining count; the card is removed and the pair
         // reported only while the fragment is visible.
         @Override
         public void onMatchResult(SayHiInfo matchResultInfo) {
            if (matchResultInfo.surplus > 0 && matchResultInfo.today_surplus > 0) {
               AppointmentFragment.this.cardGroup.setAllowMatch(true);
            } else {
               AppointmentFragment.this.cardGroup.setAllowMatch(false);
            }

            AppointmentFragment.this.cardGroup.setSayHiCount(matchResultInfo.remainder);
            if (!AppointmentFragment.this.isHidden()) {
               AppointmentFragment.this.cardGroup.onUserRemoved(matchResultInfo.choiceInfo.user_id);
               AppointmentFragment.this.reportPairEvent(true);
            }

         }
      });
   }

   /**
    * Each call builds a new AppointmentPresenter2 and attaches this view. After showing the
    * loading state it makes the first request of the ladder, or loads the profile when logged out.
    */
   public void initPresenter() {
      this.presenter = new AppointmentPresenter2(this.getContext());
      this.presenter.attachView(this);
      this.resetCards();
      if (LoginChecker.checkLoginAndPrompt(this.getContext(), false)) {
         if (!PermissionChecker2.isUserInfoLoaded()) {
            this.presenter.loadOppSexList();
         } else {
            this.presenter.loadMatchLikes();
         }
      } else {
         this.presenter.loadMineInfo();
      }

   }

   /**
    * Must run before bindListeners, initPresenter and refreshViews, since those use the fields
    * assigned here; the title is drawn with fake bold text.
    */
   public void bindViews(View view) {
      this.filterButton = (ImageView)view.findViewById(IdRes2.filter_button);
      this.titleText = (TextView)view.findViewById(IdRes2.title_text);
      this.titleText.getPaint().setFakeBoldText(true);
      this.matchEntry = (LinearLayout)view.findViewById(IdRes2.match_entry);
      this.beLikeEntry = (BeLikeEntryView)view.findViewById(IdRes2.be_like_entry);
      this.cardGroup = (CardGroupView)view.findViewById(IdRes2.card_group);
      this.voiceToggle = (ImageView)view.findViewById(IdRes2.voice_toggle);
      this.filterTipsLayout = (RelativeLayout)view.findViewById(IdRes2.filter_tips_layout);
      this.filterTipsView = (TipsAniView)view.findViewById(IdRes2.filter_tips_view);
   }
}
