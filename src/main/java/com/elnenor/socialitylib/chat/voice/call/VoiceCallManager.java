/*
 * Coordinates one-to-one voice calls: it keeps the dialing, answering and connected flags, binds
 * to VoiceCallService through the VoiceCall binder interface, and runs one-second timers that
 * report progress to registered listeners on the main thread. Command messages from the IM client
 * go into messageQueue through enqueueMessage. A background dispatch thread takes them one at a
 * time, and queueReady holds back the next message until the handler for the current one sets it
 * true and notifies. A call ends through endCallService followed by clearCallState, which resets
 * the flags, stops the queue thread, removes the background message listener and unbinds the
 * service. EventBus events, connectivity broadcasts and MeetTaManager results update the held
 * CallInfo, which is then pushed to the service with updateCall.
 */
package com.elnenor.socialitylib.chat.voice.call;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.res.VoiceCall;
import app.res.VoiceCallCallback;
import app.router.ActivityRoutes;
import app.dialog.DebugLog;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.im.chat.ChatManager.MessageListener;

import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceRecordInfo;
import com.elnenor.socialitylib.chat.friendscall.FriendsCallActivity;
import com.elnenor.socialitylib.chat.matchcall.CallEndActivity;
import com.elnenor.socialitylib.chat.matchcall.dialog.MatchDialogActivity;
import com.elnenor.socialitylib.chat.voice.VoiceCallService;
import com.elnenor.socialitylib.chat.voice.listener.CallActionListener;
import com.elnenor.socialitylib.chat.voice.listener.CallEventListener;
import com.elnenor.socialitylib.chat.voice.listener.IndexListener;
import com.elnenor.socialitylib.chat.voice.listener.RequestCallback;
import com.elnenor.socialitylib.chat.voice.listener.ToggleListener;
import com.elnenor.socialitylib.chat.voice.listener.VoiceControlListener;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mqttchat.ChatMessageFactory;
import com.elnenor.socialitylib.mqttchat.ImClient;
import com.google.gson.Gson;
import com.imsdk.mqtt.entity.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton built by getInstance with the application context. The constructor
 * registers with EventBus, a connectivity receiver and MeetTaManager, and onDestroy removes those
 * three registrations.
 */
public class VoiceCallManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly built instance.
     */
    private static volatile VoiceCallManager instance;
    /**
     * The rtcCallback methods can run on binder threads while listeners are added or removed
     * elsewhere. CopyOnWriteArrayList lets those loops iterate a snapshot without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<CallEventListener> voiceCallListeners;
    /**
     * Told the current minimized value through message 1 on mainHandler whenever setMinimized
     * runs.
     */
    private ArrayList<ToggleListener> minimizeListeners;
    /**
     * Runs on the main looper and is the target of every timer tick. Note that each
     * removeCallbacksAndMessages(null) call on it drops all pending posts and messages, including
     * ticks of the other timer and a queued minimize notification.
     */
    Handler mainHandler;
    // 是否最小化
    private static boolean minimized;
    /**
     * Receive ticks of the radio call timer: remaining time through onIndexSelected and the final
     * elapsed value through onIndexChanged.
     */
    private ArrayList<IndexListener> radioCallTimerListeners;
    /**
     * Shared by the dialing, answering and connected timers; each timer calls a different set of
     * methods on them.
     */
    private ArrayList<VoiceControlListener> voiceCallTimerListeners;
    /**
     * One field shared by the dialing, answering and connected timers, so starting one replaces
     * the reference to the previous one. The posted runnables treat null as a sign that the timer
     * has already been stopped.
     */
    private Timer timer;
    /**
     * The application context passed by getInstance, used for services, receivers and starting
     * activities.
     */
    Context context;
    /**
     * A clone of the caller's CallInfo, set by prepareCallWithListener or startCallWith and set to
     * null by clearCallState. setRelation, setFriendPublic, setMinePublic, setMatchUserRelation
     * and clearMatchRelation dereference it without checking, so they need a prepared call.
     */
    private CallInfo callInfo;
    boolean dialing;
    private boolean answering;
    private boolean connected;
    private boolean channelJoined;
    private boolean preparing;
    private boolean waiting;
    /**
     * The peer's user id for the current call. Incoming messages are matched against it, and
     * clearCallState sets it to null.
     */
    private String friendId;
    /**
     * Formats a duration in milliseconds as minutes and seconds of the hour. For example, 95,000
     * ms gives 01:35, and 3,725,000 ms gives 02:05 because hours are not shown.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Static limit for the connected and radio timers: 3 h = 10,800,000 ms, changed through
     * setMaxCallMinutes. Both timers read it on every tick.
     */
    private static int maxCallDurationMs = 3 * 60 * 60 * 1000;// 3小时
    /**
     * Handles record uploads, notification reports and the voice app id request.
     */
    private VoiceRequestManager callRecordRepo;
    /**
     * Copied into the call-end record by openCallEndPage and reset to false there.
     */
    private boolean reported;
    /**
     * Set by setActiveHandUp and, like reported, reset by openCallEndPage after it is copied into
     * the record.
     */
    private boolean activeHandUp = false;
    /**
     * 60,000 ms. It limits the dialing timer, and handleAskCall drops an ask older than 1.5 times
     * this value (90,000 ms).
     */
    private static int answerTimeoutMs = 60 * 1000;// 接听等待时间1 分钟
    // 接听计时上限
    private static int ringTimeoutMs = 2 * 60 * 1000;
    /**
     * The count for the timer field. The timer thread adds 1000 after each post, and the main
     * thread reads it inside the posted runnable.
     */
    private int elapsedMs;
    /**
     * A separate timer for radio or match calls, so it can run alongside the timer field. Null
     * means it is not running, which startRadioCall checks.
     */
    private Timer radioTimer;
    private int radioElapsedMs;
    /**
     * 300,000 ms (5 minutes), used when the two sides of a radio call are not both public.
     */
    private static int radioCallLimitMs = 5 * 60 * 1000;// 约会通话限制
    /**
     * startMessageThread starts a dispatch thread only while this is false. clearCallState sets it
     * to false so the loop in messageDispatchTask ends.
     */
    private boolean threadRunning;
    /**
     * The monitor on which AskCallTask waits for a possible refuse_call. The refuse branch of
     * handleCallCommand notifies it.
     */
    final Object answerLock = new Object();
    /**
     * Set to true when showMatchDialog launches MatchDialogActivity. While it is true, further
     * invitations are reported with status 4 instead of being shown.
     */
    public boolean matchDialogShown = false;
    /**
     * Set when a refuse_call arrives while an AskCallTask is waiting. OpenCallTask compares it
     * with the asker's id and then sets it back to null.
     */
    String refusedUserId;
    /**
     * True only while AskCallTask waits on answerLock. It decides whether a refuse_call wakes that
     * task or releases the queue itself.
     */
    boolean awaitingHandshake = false;
    public boolean matchDialogBlocked;
    /**
     * A single slot that receives onStart, onStop and onReset as match messages and events arrive.
     * setOnMeetMeListener replaces it.
     */
    private CallActionListener meetMeListener;
    /**
     * init
     */
    private VoiceCallManager(Context context) {
        // All four listener lists are created before any registration below, because callbacks can
        // arrive as soon as the receiver, EventBus and MeetTaManager registrations take effect.
        this.voiceCallListeners = new CopyOnWriteArrayList<>();
        this.minimizeListeners = new ArrayList<>();
        this.radioCallTimerListeners = new ArrayList<>();
        this.voiceCallTimerListeners = new ArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper()) {
            // Only message 1 is handled. It forwards the current static minimized value to every
            // non-null minimize listener, so setMinimized can be called from any thread.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        for (ToggleListener toggleListener : minimizeListeners) {
                            if (toggleListener != null) {
                                toggleListener.onEnabledChanged(minimized);
                            }
                        }
                        break;
                }
            }
        };
        this.context = context;
        this.callRecordRepo = new VoiceRequestManager(context);
        // The pattern shows minutes and seconds only. recordCallDuration uses it for the duration
        // text in local call records.
        timeFormat = new SimpleDateFormat("mm:ss");
        // 时长按毫秒数格式化，不受本地时区偏移影响
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Field initializers run before this constructor body, so connectivityReceiver and
        // discoveryListener are already assigned here. receiverRegistered records the registration
        // so onDestroy only unregisters what was registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connectivityReceiver != null) {
            this.context.registerReceiver(connectivityReceiver, intentFilter);
            receiverRegistered = true;
        }
        // Subscribes the Event method, which is annotated to run on the main thread.
        EventBus.getDefault().register(this);

        MeetTaManager.getInstance().addListener(discoveryListener);
    }




    /**
     * Handles loss of connectivity while the singleton lives. It shows a toast, lets
     * checkCallState end the call according to the current flags, and then clears the flags.
     * checkCallState must run first because it reads the flags that resetFlags clears.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // The system service is looked up through the manager's stored application context, not
        // the receiver's context argument.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectMgr = (ConnectivityManager) VoiceCallManager.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetworkInfo = connectMgr.getActiveNetworkInfo();
                // A null active network means no connection at all; a network that exists but is
                // not available is treated the same way.
                if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                    ToastUtils.show(VoiceCallManager.this.context, "网络链接已断开", Toast.LENGTH_SHORT);
                    checkCallState();
                    resetFlags();
                }
            }
        }
    };

    /**
     * Timer for the incoming ring phase, started by startAnswering. Each tick posts to the main
     * thread. While answering is set, it reports elapsed ms through onVolumeChanged and, at
     * ringTimeoutMs (120,000 ms), stops, calls onMuteChanged(true) and releases the call. If
     * answering was cleared, the timer stops; it calls onMuteChanged(false) only when the call has
     * not moved on to dialing or connected.
     */
    private void startAnsweringTimer() {
        timer = new Timer();
        elapsedMs = 0;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick that was posted after another path stopped this timer lands here.
                        // It still tells listeners onMuteChanged(false) and returns without
                        // touching the timer.
                        if (timer == null) {
                            for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                if (voiceCallTimerListener != null) {
                                    voiceCallTimerListener.onMuteChanged(false);

                                }
                            }
                            return;
                        }
                        if (answering) {
                            for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                voiceCallTimerListener.onVolumeChanged(elapsedMs);
                            }
                            // Ticks come every 1000 ms starting at 0, so this limit is reached
                            // after roughly 120 ticks.
                            if (elapsedMs >= ringTimeoutMs) {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                                mainHandler.removeCallbacksAndMessages(null);
                                for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                    if (voiceCallTimerListener != null) {
                                        voiceCallTimerListener.onMuteChanged(true);
                                    }
                                }
                                // releaseCall calls endCallService and clearCallState, which also
                                // unbinds the service and stops the message thread.
                                releaseCall();
                            }
                        } else {
                            // Dialing or connected means the call has moved to another phase, so
                            // the timer stops without notifying the listeners.
                            if (dialing || connected) {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                                mainHandler.removeCallbacksAndMessages(null);
                            } else {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                                mainHandler.removeCallbacksAndMessages(null);
                                for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                    if (voiceCallTimerListener != null) {
                                        voiceCallTimerListener.onMuteChanged(false);

                                    }
                                }
                            }
                        }


                    }
                });
                elapsedMs += 1000;
            }
        };
        // No initial delay, so the first tick fires at once and later ones every 1000 ms on the
        // Timer's own thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Counts a connected friends call. It starts from zero, usually handed over from the dialing
     * timer. Every tick reports elapsed ms through onStateChanged. If connected stays set until
     * maxCallDurationMs, the call is closed at that cap. Once connected is cleared (for example by
     * resetFlags after the peer goes offline), the timer stops and recordCallDuration stores the
     * elapsed time. For example, a call that drops at 95,000 ms is logged as 01:35.
     */
    private void startConnectedTimer() {
        timer = new Timer();
        elapsedMs = 0;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A late tick after the timer was stopped reports the current count
                        // through onIndexChanged and does nothing else.
                        if (timer == null) {
                            for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                if (voiceCallTimerListener != null) {
                                    voiceCallTimerListener.onIndexChanged(elapsedMs);
                                }
                            }
                            return;
                        }
                        for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                            if (voiceCallTimerListener != null) {
                                voiceCallTimerListener.onStateChanged(elapsedMs);
                            }
                        }
                        if (connected) {
                            if (elapsedMs >= maxCallDurationMs) {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                                mainHandler.removeCallbacksAndMessages(null);

                                for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                    if (voiceCallTimerListener != null) {
                                        voiceCallTimerListener.onIndexChanged(maxCallDurationMs);
                                    }
                                }
                                // The logged duration is the cap itself, not the raw count.
                                // recordCallDuration also ends the service and clears the state.
                                recordCallDuration(maxCallDurationMs);
                            }

                        } else {
                            timer.purge();
                            timer.cancel();
                            timer = null;
                            mainHandler.removeCallbacksAndMessages(null);

                            for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                if (voiceCallTimerListener != null) {
                                    voiceCallTimerListener.onIndexChanged(elapsedMs);
                                }
                            }
                            // recordCallDuration needs callInfo; clearCallState inside it then
                            // sets callInfo to null.
                            recordCallDuration(elapsedMs);
                        }

                    }
                });
                elapsedMs += 1000;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Timer for an outgoing ring, started by startDialing or joinRtcChannelAndStartDialing. While
     * dialing is set, it reports elapsed ms through onTimeChanged and gives up at answerTimeoutMs
     * (60,000 ms) through dialingFinish. When dialing is cleared, it switches to
     * startConnectedTimer if connected was set (rtcCallback.onError does both) and otherwise stops
     * with onSpeakerphoneChanged(false).
     */
    private void startDialingTimer() {
        timer = new Timer();
        elapsedMs = 0;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timer == null) {
                            for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                if (voiceCallTimerListener != null) {
                                    voiceCallTimerListener.onSpeakerphoneChanged(false);
                                }
                            }
                            return;
                        }
                        if (dialing) {
                            for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                voiceCallTimerListener.onTimeChanged(elapsedMs);
                            }
                            // For example, the tick that sees 60,000 stops the timer, calls
                            // onSpeakerphoneChanged(true), and dialingFinish then sends the refuse
                            // message if this side is the caller.
                            if (elapsedMs >= answerTimeoutMs) {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                                mainHandler.removeCallbacksAndMessages(null);

                                for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                    if (voiceCallTimerListener != null) {
                                        voiceCallTimerListener.onSpeakerphoneChanged(true);
                                    }
                                }
                                // dialing is still true here, and dialingFinish depends on that to
                                // send the refuse message and write a call-failed record.
                                dialingFinish();
                            }
                        } else {

                            if (connected) {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                                mainHandler.removeCallbacksAndMessages(null);
                                // The old timer is cancelled and pending posts are removed before
                                // the new timer is created, so the removal cannot drop the new
                                // timer's first tick.
                                startConnectedTimer();
                            } else {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                                mainHandler.removeCallbacksAndMessages(null);
                                for (VoiceControlListener voiceCallTimerListener : voiceCallTimerListeners) {
                                    if (voiceCallTimerListener != null) {
                                        voiceCallTimerListener.onSpeakerphoneChanged(false);
                                    }
                                }
                            }

                        }
                    }
                });
                elapsedMs += 1000;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    /**
     * Timer for radio or match calls, started by startRadioCall. While connected, it reports the
     * remaining time against radioCallLimitMs each tick. When both sides are public, it ends at
     * maxCallDurationMs instead of the five-minute limit. Every end path, including connected
     * being cleared, goes through openCallEndPage with the duration used.
     */
    private void startRadioCallTimer() {
        radioTimer = new Timer();
        radioElapsedMs = 0;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (radioTimer == null) {
                            for (IndexListener radioCallTimerListener : radioCallTimerListeners) {
                                if (radioCallTimerListener != null) {
                                    radioCallTimerListener.onIndexChanged(radioElapsedMs);
                                }
                            }
                            return;
                        }
                        if (connected) {
                            // callInfo is dereferenced on every connected tick, so it must stay
                            // set until this timer stops.
                            if (callInfo.isBothPublic()) {
                                if (radioElapsedMs >= maxCallDurationMs) {
                                    radioTimer.purge();
                                    radioTimer.cancel();
                                    radioTimer = null;
                                    mainHandler.removeCallbacksAndMessages(null);
                                    for (IndexListener radioCallTimerListener : radioCallTimerListeners) {
                                        if (radioCallTimerListener != null) {
                                            radioCallTimerListener.onIndexChanged(maxCallDurationMs);
                                        }
                                    }
                                    openCallEndPage(maxCallDurationMs);
                                }
                                for (IndexListener radioCallTimerListener : radioCallTimerListeners) {
                                    if (radioCallTimerListener != null) {
                                        // For example, at 120,000 ms elapsed the listeners receive
                                        // 180,000 as the remaining time.
                                        radioCallTimerListener.onIndexSelected(radioCallLimitMs - radioElapsedMs);
                                    }
                                }
                            } else {
                                for (IndexListener radioCallTimerListener : radioCallTimerListeners) {
                                    if (radioCallTimerListener != null) {
                                        radioCallTimerListener.onIndexSelected(radioCallLimitMs - radioElapsedMs);
                                    }
                                }
                                // The remaining time is reported before this check, so the tick at
                                // 300,000 ms reports 0 and then ends the call with the full limit.
                                if (radioElapsedMs >= radioCallLimitMs) {
                                    radioTimer.purge();
                                    radioTimer.cancel();
                                    radioTimer = null;
                                    mainHandler.removeCallbacksAndMessages(null);
                                    for (IndexListener radioCallTimerListener : radioCallTimerListeners) {
                                        if (radioCallTimerListener != null) {
                                            radioCallTimerListener.onIndexChanged(radioCallLimitMs);
                                        }
                                    }
                                    openCallEndPage(radioCallLimitMs);
                                }
                            }

                        } else {
                            // Any end that clears connected, such as resetFlags from the
                            // connectivity receiver, ends up here and opens the end page with the
                            // elapsed time.
                            radioTimer.purge();
                            radioTimer.cancel();
                            radioTimer = null;
                            mainHandler.removeCallbacksAndMessages(null);
                            for (IndexListener radioCallTimerListener : radioCallTimerListeners) {
                                if (radioCallTimerListener != null) {
                                    radioCallTimerListener.onIndexChanged(radioElapsedMs);
                                }
                            }
                            openCallEndPage(radioElapsedMs);
                        }
                    }
                });
                // Advanced on the timer thread after posting, like elapsedMs.
                radioElapsedMs += 1000;
            }
        };
        radioTimer.schedule(timerTask, 0, 1000);

    }


    /**
     * Called when the dialing timer reaches answerTimeoutMs, or through handleDialingEnd. Only the
     * caller side, and only while still dialing, tells the peer with a refuse-call message and
     * writes a status 1 (call failed) record. Every path then ends the service and clears the call
     * state.
     */
    private void dialingFinish() {
        DebugLog.debug("anson", "dialingFinish isSender = " + callInfo.getIsSender());
        if (callInfo.getIsSender() == 1) {
            if (isDialing()) {
                sendCustomMessage(callInfo.getSendId(), callInfo.getReceiveId());
                saveCallMessage(callInfo.getSendId(), callInfo.getReceiveId(), true, 1, "");
            }
        }
        endCallService();
        clearCallState();
    }

    /**
     * Writes the end-of-call record with status 3 and the mm:ss text. The caller side also uploads
     * a VoiceRecordInfo whose duration stays in milliseconds, unlike the seconds used by
     * openCallEndPage. The callee side only writes a local record, with the ids swapped and
     * isSender false. Integer.valueOf throws NumberFormatException if an id is not numeric.
     */
    private void recordCallDuration(int duration) {
        if (callInfo.getIsSender() == 1) {
            saveCallMessage(callInfo.getSendId(), callInfo.getReceiveId(), true, 3, timeFormat.format(duration));
            VoiceRecordInfo voiceRecordInfo = new VoiceRecordInfo();
            voiceRecordInfo.setDuration(duration);
            voiceRecordInfo.setIsFriend(1);
            voiceRecordInfo.setUserId(Integer.valueOf(callInfo.getSendId()));
            voiceRecordInfo.setToUserId(Integer.valueOf(callInfo.getReceiveId()));
            callRecordRepo.uploadRecord(voiceRecordInfo);
        } else {
            saveCallMessage(callInfo.getReceiveId(), callInfo.getSendId(), false, 3, timeFormat.format(duration));
        }
        endCallService();
        clearCallState();

    }

    /**
     * Double-checked locking: the context is used only by the first call, and only its application
     * context is kept, so no activity is held by the singleton.
     */
    public static VoiceCallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceCallManager.class) {
                if (instance == null) {
                    instance = new VoiceCallManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Ends a radio or match call. If the user is logged in, it opens CallEndActivity with a
     * VoiceRecordInfo: own user id, isFriend 1 only when the relation is 2, duration converted to
     * seconds (300,000 ms becomes 300), the peer id, and the hand-up and report flags. The service
     * is ended, the two flags reset and the state cleared whether or not the page opened.
     */
    private void openCallEndPage(int duration) {
        Context context = this.context;
        if (LoginChecker.checkLoginAndPrompt(context, false)) {
            VoiceRecordInfo recordInfo = new VoiceRecordInfo();
            recordInfo.setUserId(Integer.parseInt(UserPrefs.getUserId(context)));
            if (callInfo.getRelation() == 2) {
                recordInfo.setIsFriend(1);
            } else {
                recordInfo.setIsFriend(0);
            }
            recordInfo.setDuration(duration / 1000);
            // Needs friendId to be set and numeric, so this must run before clearCallState sets it
            // to null; parseInt throws NumberFormatException otherwise.
            recordInfo.setToUserId(Integer.parseInt(friendId));
            recordInfo.setActiveHandUp(activeHandUp);
            recordInfo.setIs_report(reported);
            Intent intent = new Intent(context, CallEndActivity.class);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("recordInfo", recordInfo);
            Bundle bundle = new Bundle();
            bundle.putParcelable("callInfo", callInfo);
            intent.putExtra("ActivityId", ActivityRoutes.callEnd);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // These steps run outside the login check, so the call is torn down even when no page is
        // shown.
        endCallService();
        activeHandUp = false;
        reported = false;
        clearCallState();
    }

    /**
     * Opens only when no call is active and no match dialog is showing or blocked; otherwise the
     * match is reported with status 4. The queue is released on both paths.
     */
    private void showMatchDialog(String userId, String matchUrl) {
        // Runs on the dispatch thread through handleCallCommand, so isInCall reads flags that the
        // main thread writes.
        if (!isInCall() && !matchDialogShown && !matchDialogBlocked) {
            matchDialogShown = true;
            Intent intent = new Intent(context, MatchDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("user_id", userId);
            intent.putExtra("match_url", matchUrl);
            context.startActivity(intent);
            // queueReady is set back to true before returning, so the dispatch thread can take the
            // next message while the dialog is showing.
            synchronized (messageQueue) {
                queueReady = true;
                messageQueue.notify();
                return;
            }
        }
        callRecordRepo.sendNotification(userId, 4);
        synchronized (messageQueue) {
            queueReady = true;
            messageQueue.notify();
        }
    }


    /**
     * threadRunning is set before the thread starts, so later enqueueMessage calls during the same
     * call skip starting another thread.
     */
    private void startMessageThread() {
        if (!threadRunning) {
            threadRunning = true;
            new Thread(messageDispatchTask).start();
        }
    }

    /**
     * Binder proxy set in onServiceConnected. Every remote call checks it for null and catches
     * RemoteException, so calls made before the binding completes do nothing.
     */
    private VoiceCall voiceService;
    private boolean receiverRegistered = false;

    /**
     * Callback object registered with the service in onServiceConnected; its methods can run on
     * binder threads. onStateChanged forwards to onError, onRouteChanged forwards to onUserOffline
     * and clears the flags, onError marks the call connected and forwards to onUserJoined,
     * onNotify marks the channel joined, onTimeUpdate forwards network quality, and onEnded clears
     * the flags.
     */
    private VoiceCallCallback.Stub rtcCallback = new VoiceCallCallback.Stub() {
        @Override
        public void onStateChanged(int state) throws RemoteException {
            DebugLog.debug("anson", "onError: " + state);
            for (CallEventListener voiceCallListener : voiceCallListeners) {
                if (voiceCallListener != null) {
                    voiceCallListener.onError(state);
                }
            }
        }

        // Clearing the flags here makes the next tick of the connected or radio timer see
        // connected false, which records the duration or opens the end page.
        @Override
        public void onRouteChanged(int uid, int value) throws RemoteException {
            DebugLog.debug("anson", "onUserOffline: uid = " + uid);
            for (CallEventListener voiceCallListener : voiceCallListeners) {
                if (voiceCallListener != null) {
                    voiceCallListener.onUserOffline(uid, value);
                }
            }
            resetFlags();
        }

        // connected is set before dialing is cleared, so the dialing timer's next tick finds
        // dialing false and connected true and switches to the connected timer.
        @Override
        public void onError(int uid, int elapsed) throws RemoteException {
            DebugLog.debug("anson", "onUserJoined: uid = " + uid);
            connected = true;
            dialing = false;
            for (CallEventListener voiceCallListener : voiceCallListeners) {
                if (voiceCallListener != null) {
                    voiceCallListener.onUserJoined(uid, elapsed);
                }
            }

        }

        @Override
        public void onNotify(String channel, int uid, int elapsed) throws RemoteException {
            DebugLog.debug("anson", "onJoinChannelSuccess: uid = " + uid);
            // Only clearCallState clears this field. handleAskCall treats it as busy, whereas
            // isChannelJoined asks the service instead of reading this field.
            channelJoined = true;
            for (CallEventListener voiceCallListener : voiceCallListeners) {
                if (voiceCallListener != null) {
                    voiceCallListener.onJoinChannelSuccess(channel, uid, elapsed);
                }
            }
        }

        @Override
        public void onTimeUpdate(int uid, int txQuality, int rxQuality) throws RemoteException {
            for (CallEventListener voiceCallListener : voiceCallListeners) {
                if (voiceCallListener != null) {
                    voiceCallListener.onNetworkQuality(uid, txQuality, rxQuality);
                }
            }
        }

        // The remote side reporting the end only clears the three flags. callInfo and the queue
        // stay in place until a timer path clears them.
        @Override
        public void onEnded() throws RemoteException {
            DebugLog.debug("anson", "onLeaveChannel: ");
            resetFlags();
        }
    };

    /**
     * Lighter than clearCallState: preparing, waiting, channelJoined, callInfo and the queue are
     * kept. Running timers notice the change on their next tick.
     */
    private void resetFlags() {
        dialing = false;
        answering = false;
        connected = false;
    }

    /**
     * bindService completes asynchronously. Until onServiceConnected runs, voiceService is null
     * and calls such as startCallWith, joinRtcChannel or setMute do nothing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // asInterface wraps the binder, and the callback is registered at once so no engine events
        // are missed after the binding completes.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.debug("anson", "onServiceConnected: ");
            voiceService = VoiceCall.Stub.asInterface(service);
            try {
                voiceService.registerCallback(rtcCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Only dialing and answering are cleared; connected is left as it is, so a running
        // connected timer does not stop because of this.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            dialing = false;
            answering = false;
            voiceService = null;
        }


    };

    /**
     * Full reset after a call. The flags, friendId and callInfo are cleared first. Then the
     * dispatch thread is woken with queueReady true and threadRunning set false so its loop exits,
     * and the pending messages are dropped. The minimized state is reset and the background IM
     * listener removed so no more messages arrive for this call. Any later call must start again
     * with prepareCall.
     */
    private void clearCallState() {
        dialing = false;
        answering = false;
        connected = false;
        preparing = false;
        waiting = false;
        channelJoined = false;
        friendId = null;
        callInfo = null;
        // A dispatch thread blocked in wait() would otherwise never wake up to observe
        // threadRunning being cleared.
        synchronized (messageQueue) {
            queueReady = true;
            messageQueue.notify();
        }
        threadRunning = false;
        messageQueue.clear();
        setMinimized(false);
        ImClient.getInstance().removeBackgroundMsgReceiveListener(messageListener);

        // The service proxy is only unbound here; endCallService, which every caller runs just
        // before clearCallState, is what sends decline to the service.
        unbindVoiceService();
    }

    /**
     * Builds the refuse-call message with the local user's gender and name on the calling thread,
     * then sends it on a new thread so the caller is not blocked. The send callback is null, so a
     * failed send is not reported here.
     */
    public void sendCustomMessage(String from, String to) {
        ChatMessage chatMessage = ChatMessageFactory.createRefuseCallMessage(from, to, UserPrefs.getUserSexual(context), UserPrefs.getUsername(context));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient.getInstance().sendMessage(chatMessage, null);
            }
        }).start();
    }

    /**
     * The peer receives this as the ask_call command and handles it in handleAskCall. The token
     * and channel travel with it so the peer can join the same channel.
     */
    public void sendCustomCallMessage(String from, String to, String nickName, String icon, String token, String channel) {
        ChatMessage chatMessage = ChatMessageFactory.createAskCallMessage(from, to, nickName, icon, token, channel, UserPrefs.getUserSexual(context));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient.getInstance().sendMessage(chatMessage, null);
            }
        }).start();
    }

    /**
     * Produces the public_info command that handleCustomMessage on the receiving side matches
     * against its friendId.
     */
    public void sendRadioInvitation(String from, String to, boolean canCall) {
        ChatMessage chatMessage = ChatMessageFactory.createPublicInfoMessage(from, to, canCall);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient.getInstance().sendMessage(chatMessage, null);
            }
        }).start();
    }

    /**
     * Read by the caller's handleResponseAskCall, where can_call decides between joining the
     * channel and ending the call.
     */
    public void sendCallAnswerMessage(String from, String to, boolean canCall, String token, String channel) {
        ChatMessage chatMessage = ChatMessageFactory.createResponseAskCallMessage(from, to, canCall, token, channel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient.getInstance().sendMessage(chatMessage, null);
            }
        }).start();
    }

    /**
     * True means the dispatch thread may take the next message. It is set false when a message is
     * taken, and whichever handler finishes that message sets it back and notifies messageQueue.
     */
    boolean queueReady = true;
    /**
     * Also serves as the wait/notify monitor for the dispatch thread. Messages leave in FIFO order
     * through remove(0).
     */
    ArrayList<ChatMessage> messageQueue = new ArrayList<>();
    /**
     * Registered in prepareCallWithListener and removed in clearCallState. Each non-null message
     * is moved to the main thread before handleCustomMessage runs, so the match state changes
     * there happen on the main thread.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(ChatMessage chatMessage) {
            if (chatMessage == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleCustomMessage(chatMessage);
                }
            });
        }
    };

    /**
     * Body of the dispatch thread. It waits while queueReady is false, waits again when the queue
     * is empty, and otherwise takes the head message. queueReady is set false before
     * handleCallCommand, so the next message is held until that command's handler, or the
     * AskCallTask/OpenCallTask pair it starts, releases the queue. On exit, queueReady is set true
     * so the next thread does not start blocked.
     */
    Runnable messageDispatchTask = new Runnable() {
        @Override
        public void run() {
            while (threadRunning) {
                ChatMessage chatMessage = null;
                synchronized (messageQueue) {
                    if (!queueReady) {
                        try {
                            messageQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After a wake-up, the loop rechecks threadRunning before anything else,
                        // which is how clearCallState ends the thread.
                        continue;
                    }
                    // An empty queue also means waiting. enqueueMessage's notify leads to the next
                    // pass picking up the new message.
                    if (messageQueue.size() == 0) {
                        try {
                            messageQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        chatMessage = messageQueue.remove(0);
                    }
                }
                if (chatMessage != null) {
                    DebugLog.debug("mqtt", "分发队列消息:" + chatMessage.msgId);
                    // Set outside the lock before handling, because handlers such as
                    // handleResponseAskCall set it back to true synchronously on this same thread.
                    queueReady = false;
                    handleCallCommand(chatMessage);
                }
            }
            DebugLog.debug("mqtt", "消息队列关闭");
            queueReady = true;
        }
    };

    /**
     * Runs on the main thread. For RELIEVE_MATCH whose first argument is the current peer id, the
     * meet-me listener is reset and the match relation cleared; the last MeetTa choice is cleared
     * for any id. For MATCH_SUCCESS whose second argument is the peer id, the relation becomes 2
     * and UPDATE_USER_RELATION is broadcast; setRelation needs callInfo to be set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        EventId id = eventMessage.getEventId();
        Object[] params = eventMessage.getArgs();
        if (id == EventId.RELIEVE_MATCH) {
            // When friendId is null, equals returns false, so no peer-specific step runs between
            // calls.
            if (((String) params[0]).equals(friendId)) {
                if (meetMeListener != null) {
                    meetMeListener.onReset();
                }
                if (callInfo != null) {
                    clearMatchRelation();
                }
            }
            MeetTaManager.getInstance().clearLastChoice();
        } else if (id == EventId.MATCH_SUCCESS && params.length > 1 && ((String) params[1]).equals(friendId)) {
            setRelation(2);
            EventBus.getDefault().post(new EventMessage(EventId.UPDATE_USER_RELATION, 2));
        }
    }

    /**
     * Picks the end path from the current flags: dialing goes through dialingFinish, answering
     * through releaseCall, and otherwise only decline is sent, leaving flags and the queue
     * untouched.
     */
    public void checkCallState() {
        if (isDialing()) {
            handleDialingEnd();
        } else {
            if (isAnswering()) {
                resumeCallState();
            } else {
                endCallService();
            }
        }
    }

    /**
     * Checks dialing again, so a direct call after the dialing flag was cleared only sends
     * decline.
     */
    public void handleDialingEnd() {
        if (isDialing()) {
            dialingFinish();
        } else {
            endCallService();
        }
    }

    /**
     * channelJoined, preparing and waiting are not counted, so showMatchDialog can open while only
     * a channel is held.
     */
    public boolean isInCall() {
        return dialing || connected || answering;
    }

    /**
     * Only sends decline to the bound service. Callers pair it with clearCallState when the local
     * state must be reset as well.
     */
    public void endCallService() {
        if (voiceService != null) {
            try {
                voiceService.decline();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when a proxy exists, and exceptions from unbindService are swallowed. The proxy
     * field keeps its value afterwards, because onServiceDisconnected is not called for a client's
     * own unbind.
     */
    public void unbindVoiceService() {
        DebugLog.debug("anson", "prepareVoiceCallService");
        try {
            if (voiceService != null) {
                context.unbindService(serviceConnection);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The usual entry point; it also registers the background message listener.
     */
    public void prepareCall(CallInfo callInfo) {
        prepareCallWithListener(callInfo, true);
    }

    /**
     * The CallInfo is cloned so the caller's later edits do not change this manager's copy. It
     * must be called before bindVoiceService, which puts the stored callInfo into the bind intent.
     * With register false, no background IM listener is added.
     */
    public void prepareCallWithListener(CallInfo callInfo, boolean register) {
        this.callInfo = callInfo.clone();
        if (register) {
            ImClient.getInstance().addBackgroundMsgReceiveListener(messageListener);
        }
        this.friendId = callInfo.getFriendId();
    }

    public boolean isAnswering() {
        return answering;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDialing() {
        return dialing;
    }

    /**
     * False between calls, because callInfo is null then. OpenCallTask builds incoming friend
     * calls with isMatch 1.
     */
    public boolean isNormalCall() {
        return callInfo != null && callInfo.getIsMatch() == 0;
    }

    /**
     * msgType and customType must be non-null, since equals is called on them.
     */
    public boolean isRadioInvitation(ChatMessage chatMessage) {
        return chatMessage.msgType.equals("custom") && chatMessage.customType.equals("ChatRadioInvitation");
    }

    public boolean isCommandMessage(ChatMessage chatMessage) {
        return chatMessage.msgType.equals("custom") && chatMessage.customType.equals("command");
    }

    public boolean isMinimized() {
        return minimized;
    }

    /**
     * Asks the service, so the answer reflects the engine rather than the channelJoined field. It
     * returns false when unbound or when the remote call fails.
     */
    public boolean isChannelJoined() {

        if (voiceService != null) {
            try {
                return voiceService.isActive();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * refused is true when the refuse came from the current peer. The caller side then logs status
     * 2 (refused) and the callee side status 1, and the call is ended and cleared. A refuse from
     * another user only writes a status 1 record from toId to fromId, and the current call
     * continues.
     */
    public void handleCallRefused(boolean refused, ChatMessage refuseMessage) {
        if (refused) {
            if (callInfo != null) {
                if (callInfo.getIsSender() == 1) {
                    saveCallMessage(callInfo.getSendId(), callInfo.getReceiveId(), true, 2, "");
                } else {
                    saveCallMessage(callInfo.getReceiveId(), callInfo.getSendId(), false, 1, "");
                }
            }
            endCallService();
            clearCallState();
        } else {
            saveCallMessage(refuseMessage.toId, refuseMessage.fromId, false, 1, "");
        }
    }

    /**
     * Passes the current callInfo to the service. BIND_AUTO_CREATE starts the service if it is not
     * running, and the result arrives later in serviceConnection.
     */
    public void bindVoiceService() {
        DebugLog.debug("anson", "prepareVoiceCallService");
        Intent intent = new Intent(context, VoiceCallService.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("callInfo", callInfo);
        intent.putExtras(bundle);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The result is delivered to the callback by VoiceRequestManager.
     */
    public void requestVoiceAppId(RequestCallback callback) {
        callRecordRepo.getVoiceAppId(callback);
    }

    /**
     * Invokes accept on the bound service; it does nothing when unbound.
     */
    public void releaseVoiceChannel() {
        if (voiceService != null) {
            try {
                voiceService.accept();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a new thread for each fresh ask_call. It keeps the message, the busy verdict and the
     * parsed fields, and hands them to OpenCallTask on the main thread after a short wait for a
     * refuse.
     */
    private class AskCallTask implements Runnable {
        final VoiceCallManager voiceCallManager;
        final ChatMessage message;
        final boolean canAnswer;
        final String token;
        final String channelName;
        final String friendIcon;
        final String friendNickName;

        AskCallTask(VoiceCallManager voiceCallManager, ChatMessage message, boolean canAnswer, String token, String channelName, String friendIcon, String friendNickName) {
            this.voiceCallManager = voiceCallManager;
            this.message = message;
            this.canAnswer = canAnswer;
            this.token = token;
            this.channelName = channelName;
            this.friendIcon = friendIcon;
            this.friendNickName = friendNickName;
        }


        /**
         * While holding answerLock, it marks the handshake as pending, then releases the queue so
         * the dispatch thread can deliver a following refuse_call. The refuse branch of
         * handleCallCommand synchronizes on answerLock, so it gets the lock only after wait()
         * releases it, and then sees awaitingHandshake true. Without a refuse, the wait ends after
         * 100 ms.
         */
        @Override
        public void run() {
            synchronized (answerLock) {
                try {
                    awaitingHandshake = true;
                    synchronized (messageQueue) {
                        queueReady = true;
                        messageQueue.notify();
                    }
                    answerLock.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared after leaving the lock, so a refuse arriving later takes the branch that
            // releases the queue itself.
            awaitingHandshake = false;
            mainHandler.post(new OpenCallTask(this));

        }
    }

    private class OpenCallTask implements Runnable {
        final AskCallTask askCallTask;

        OpenCallTask(AskCallTask askCallTask) {
            this.askCallTask = askCallTask;

        }

        /**
         * Runs on the main thread. If the asker did not refuse during the wait, it sends the
         * response carrying canAnswer and, when answering is possible, marks dialing and opens
         * FriendsCallActivity. The new CallInfo has the asker as sender, this side as receiver,
         * match 1, dial 1, unmuted, loudspeaker on, and the token and channel from the ask. In
         * every case it clears refusedUserId and releases the queue.
         */
        @Override
        public void run() {
            // refusedUserId is null unless a refuse arrived during the wait, and equals(null) is
            // false, so the call goes ahead by default.
            if (!askCallTask.message.fromId.equals(refusedUserId)) {
                DebugLog.debug("mqtt", "进入通话处理");
                askCallTask.voiceCallManager.sendCallAnswerMessage(askCallTask.message.toId, askCallTask.message.fromId, askCallTask.canAnswer, askCallTask.token, askCallTask.channelName);
                if (askCallTask.canAnswer) {
                    DebugLog.debug("mqtt", "打开通话");
                    // Setting dialing here makes handleAskCall treat later asks as busy from this
                    // point on.
                    askCallTask.voiceCallManager.dialing = true;
                    final Intent intent = new Intent(askCallTask.voiceCallManager.context, FriendsCallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CallInfo callInfo = new CallInfo();
                    callInfo.setIsMatch(1);
                    callInfo.setFriendUserIcon(askCallTask.friendIcon);
                    callInfo.setFriendNickName(askCallTask.friendNickName);
                    callInfo.setFriendId(askCallTask.message.fromId);
                    callInfo.setDial(1);
                    callInfo.setMute(0);
                    callInfo.setLoudSpeaker(1);
                    callInfo.setSendId(askCallTask.message.fromId);
                    callInfo.setReceiveId(askCallTask.message.toId);
                    callInfo.setToken(askCallTask.token);
                    callInfo.setChannelName(askCallTask.channelName);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("callInfo", callInfo);
                    intent.putExtras(bundle);
                    intent.putExtra("ActivityId", ActivityRoutes.friendsCall);
                    askCallTask.voiceCallManager.context.startActivity(intent);
                }
            } else {
                DebugLog.debug("mqtt", "通话被取消");
            }
            askCallTask.voiceCallManager.refusedUserId = null;
            synchronized (askCallTask.voiceCallManager.messageQueue) {
                askCallTask.voiceCallManager.queueReady = true;
                askCallTask.voiceCallManager.messageQueue.notify();
            }

        }
    }


    /**
     * The local side is busy if any of dialing, answering, connected or channelJoined is set. That
     * verdict is sent back as can_call. token, channel, nickname and icon are read only when
     * present and stay null otherwise.
     */
    public void handleAskCall(ChatMessage chatMessage) {
        boolean canAnswer = !dialing && !answering && !connected && !channelJoined;
        Log.d("mqtt", "请求通话：是否可以接听" + canAnswer);
        String token = null;
        String friendIcon = null;
        String friendNickName = null;
        String channelName = null;
        try {
            long sender_time = chatMessage.sendTime;
            JSONObject jsonObject = new JSONObject(chatMessage.content);
            if (jsonObject.has("token")) {
                token = jsonObject.getString("token");
            }
            if (jsonObject.has("channel")) {
                channelName = jsonObject.getString("channel");
            }
            if (jsonObject.has("nickname")) {
                friendNickName = jsonObject.getString("nickname");
            }
            if (jsonObject.has("icon")) {
                friendIcon = jsonObject.getString("icon");
            }
            long currentTimeMillis = System.currentTimeMillis();
            // sendTime is in seconds, while the limit is 1.5 × 60,000 = 90,000 ms. For example, an
            // ask sent 100 s ago gives 100,000 > 90,000 and is dropped, with the queue released so
            // the next message can run.
            if (currentTimeMillis - sender_time * 1000 > answerTimeoutMs * 1.5) {
                DebugLog.debug("anson", "接收到请求通话消息，但超时");
                synchronized (messageQueue) {
                    queueReady = true;
                    messageQueue.notify();
                }
            } else {
                // The wait and hand-off happen off the dispatch thread. queueReady stays false
                // until AskCallTask releases it.
                new Thread(new AskCallTask(this, chatMessage, canAnswer, token, channelName, friendIcon, friendNickName)).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the dispatch thread. Known commands are routed to handleAskCall,
     * handleResponseAskCall or the refuse handling, and any other command only releases the queue.
     * Content without a command key is checked for a ChatRadioInvitation with from_user, which
     * goes to showMatchDialog.
     */
    public void handleCallCommand(ChatMessage chatMessage) {
        if (!TextUtils.isEmpty(chatMessage.content)) {
            try {
                JSONObject messageObject = new JSONObject(chatMessage.content);
                if (messageObject.has("command")) {
                    String command = messageObject.getString("command");
                    if ("ask_call".equals(command)) {
                        handleAskCall(chatMessage);
                    } else if ("response_ask_call".equals(command)) {
                        handleResponseAskCall(chatMessage);
                    } else if ("refuse_call".equals(command)) {
                        // Read before handleCallRefused clears friendId, so the notice below still
                        // knows whether the current peer refused.
                        final boolean refused = chatMessage.fromId.equals(friendId);
                        // If an AskCallTask is waiting, the refuser is recorded and the task
                        // woken; the queue is then released later by OpenCallTask. Otherwise it is
                        // released here.
                        synchronized (answerLock) {
                            if (awaitingHandshake) {
                                refusedUserId = chatMessage.fromId;
                                answerLock.notifyAll();
                            } else {
                                synchronized (messageQueue) {
                                    queueReady = true;
                                    messageQueue.notify();
                                }
                            }
                        }
                        // Listeners hear onSessionEnd only when the refuse came from the current
                        // peer, and only on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (voiceCallListeners != null && voiceCallListeners.size() > 0) {
                                    if (refused) {
                                        for (CallEventListener voiceCallListener : voiceCallListeners) {
                                            voiceCallListener.onSessionEnd();
                                        }
                                    }
                                }
                            }
                        });

                        handleCallRefused(refused, chatMessage);
                    } else {
                        synchronized (messageQueue) {
                            queueReady = true;
                            messageQueue.notify();
                        }
                    }
                } else {
                    // A missing match_address makes getString throw JSONException, which the catch
                    // below logs.
                    if (chatMessage.customType.equals("ChatRadioInvitation")) {
                        if (messageObject.has("from_user")) {
                            showMatchDialog(messageObject.getString("from_user"), messageObject.getString("match_address"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Caller-side handling of the peer's reply. can_call is true when absent and otherwise true
     * only for 1. When allowed, it joins the given channel now if the service reports an active
     * channel, or else after a one-second pause on a new thread. A refusal posts onSessionStart to
     * listeners and ends and clears the call. The queue is released at the end in both cases.
     */
    public void handleResponseAskCall(ChatMessage chatMessage) {


        try {
            JSONObject responseObject = new JSONObject(chatMessage.content);
            String token = null;
            String channelName = null;
            if (responseObject.has("token")) {
                token = responseObject.getString("token");
            }
            if (responseObject.has("channel")) {
                channelName = responseObject.getString("channel");
            }
            boolean canCall = true;
            if (responseObject.has("can_call")) {
                canCall = responseObject.getInt("can_call") == 1;
            }

            if (canCall) {

                // Asks the service through isChannelJoined, not the channelJoined field.
                if (isChannelJoined()) {
                    rejoinRtcChannel(token, channelName);
                } else {
                    final String finalToken = token;
                    final String finalChannelName = channelName;

                    // rejoinRtcChannel runs on this background thread and does nothing if the
                    // service is not bound by then.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                rejoinRtcChannel(finalToken, finalChannelName);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();


                }

            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceCallListeners != null && voiceCallListeners.size() > 0) {
                            for (CallEventListener voiceCallListener : voiceCallListeners) {
                                voiceCallListener.onSessionStart();
                            }
                        }
                    }
                });
                endCallService();
                clearCallState();
            }
            // This runs as soon as the delayed thread starts, not after it has joined the channel.
            synchronized (messageQueue) {
                queueReady = true;
                messageQueue.notify();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread through messageListener and updates the match state of the current
     * call. MatchBeLiked for the peer raises match_user_relation and upgrades relation 1 to 2.
     * public_info from the peer marks the friend as public. DropMatch clears the relation.
     * MatchSuccess from the peer sets both values to 2. Changes are pushed to the service when it
     * is bound.
     */
    private void handleCustomMessage(ChatMessage customMessage) {
        if ("custom".equals(customMessage.msgType) && "MatchBeLiked".equals(customMessage.customType)) {
            if (!TextUtils.isEmpty(customMessage.content)) {
                try {
                    Gson gson = new Gson();
                    BeLikeInfo beLikeInfo = gson.fromJson(customMessage.content, BeLikeInfo.class);
                    if (beLikeInfo != null) {
                        // A null list throws NullPointerException, which the catch below logs.
                        for (int i = 0; i < beLikeInfo.list.size(); i++) {
                            if (friendId != null && friendId.equals(String.valueOf(beLikeInfo.list.get(i).user_id))) {
                                if (meetMeListener != null) {
                                    meetMeListener.onStop();
                                }
                                if (callInfo != null) {
                                    callInfo.setMatch_user_relation(1);
                                    // For example, relation 1 becomes 2 with match_user_relation
                                    // 2, while relation 0 stays 0 with match_user_relation 1.
                                    if (callInfo.getRelation() == 1) {
                                        callInfo.setRelation(2);
                                        callInfo.setMatch_user_relation(2);
                                    }
                                    if ((voiceService != null)) {
                                        voiceService.updateCall(callInfo);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if ("custom".equals(customMessage.msgType) && "command".equals(customMessage.customType)) {
            if (!TextUtils.isEmpty(customMessage.content)) {
                try {
                    JSONObject jsonObject = new JSONObject(customMessage.content);
                    if (jsonObject.has("command")) {
                        String command = jsonObject.getString("command");
                        if ("public_info".equals(command)) {
                            // from_id is read from the JSON body, not from the message envelope.
                            String fromId = jsonObject.getString("from_id");
                            if (friendId != null && friendId.equals(fromId)) {
                                if (meetMeListener != null) {
                                    meetMeListener.onStart();
                                }
                                if (callInfo != null) {
                                    setFriendPublic(true);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (customMessage.msgType.equals("custom") && customMessage.customType.equals("DropMatch")) {
            if (meetMeListener != null) {
                meetMeListener.onReset();
            }
            if (callInfo != null) {
                clearMatchRelation();
            }
            MeetTaManager.getInstance().clearLastChoice();

        } else if ("custom".equals(customMessage.msgType) && "MatchSuccess".equals(customMessage.customType)) {
            // fromId is compared with friendId, which is null between calls, so nothing changes
            // then.
            if (customMessage.fromId.equals(friendId)) {
                if (meetMeListener != null) {
                    meetMeListener.onStop();
                }
                if (callInfo != null) {
                    callInfo.setRelation(2);
                    callInfo.setMatch_user_relation(2);
                    try {
                        if ((voiceService != null)) {
                            voiceService.updateCall(callInfo);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Callee-side decline. Roles are reversed in the sent message and in the status 2 record. With
     * no prepared call, it only sends decline to the service and clears the state.
     */
    public void refuseCall() {
        if (callInfo != null) {
            sendCustomMessage(callInfo.getReceiveId(), callInfo.getSendId());
            saveCallMessage(callInfo.getReceiveId(), callInfo.getSendId(), false, 2, "");
        }
        endCallService();
        clearCallState();
    }

    /**
     * Undoes the three constructor registrations. Unregistering the receiver can throw if it is
     * not registered, and that exception is caught.
     */
    public void onDestroy() {
        try {
            if (receiverRegistered && connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
        MeetTaManager.getInstance().removeListener(discoveryListener);
    }


    /**
     * null listeners are ignored.
     */
    public void addMatchRadioCallTimerListener(IndexListener listener) {
        if (listener != null) {
            radioCallTimerListeners.add(listener);
        }
    }

    /**
     * Unlike the other add methods, null is accepted here, and the message 1 handler skips null
     * entries.
     */
    public void addOnMinimizeListener(ToggleListener listener) {
        minimizeListeners.add(listener);
    }

    /**
     * The copy-on-write list allows this to be called while callbacks are running.
     */
    public void addOnVoiceCallListener(CallEventListener listener) {
        if (listener != null) {
            voiceCallListeners.add(listener);
        }
    }

    /**
     * Timer ticks iterate this ArrayList on the main thread with for-each, so adding or removing
     * from inside a tick callback throws ConcurrentModificationException.
     */
    public void addVoiceCallTimerListener(VoiceControlListener listener) {
        if (listener != null) {
            voiceCallTimerListeners.add(listener);
        }
    }

    /**
     * The same iteration rule applies to the radio listener list.
     */
    public void removeMatchRadioCallTimerListener(IndexListener listener) {
        if (listener != null) {
            radioCallTimerListeners.remove(listener);
        }
    }

    public void removeMinimizeListener(ToggleListener listener) {
        minimizeListeners.remove(listener);
    }

    public void removeVoiceCallListener(CallEventListener listener) {
        if (listener != null) {
            voiceCallListeners.remove(listener);
        }
    }

    public void removeVoiceCallTimerListener(VoiceControlListener listener) {
        if (listener != null) {
            voiceCallTimerListeners.remove(listener);
        }
    }


    /**
     * When a MeetTa choice concerns the current peer, the new relation is stored, pushed to the
     * service and broadcast as UPDATE_USER_RELATION. setRelation needs callInfo to be set. Errors
     * are ignored.
     */
    private MeetTaManager.MeetTaListener discoveryListener = new MeetTaManager.MeetTaListener() {
        @Override
        public void onSuccess(View view, MeetTaInfo meetTaInfo) {
            if (String.valueOf(meetTaInfo.choice_id).equals(friendId)) {
                setRelation(meetTaInfo.relation);
                EventBus.getDefault().post(new EventMessage(EventId.UPDATE_USER_RELATION, meetTaInfo.relation));
            }
        }

        @Override
        public void onError(View view, String msg, MeetTaInfo meetTaInfo) {

        }
    };

    /**
     * Needs a prepared call; the callers shown check callInfo first. Both relation fields go to 0
     * before updateCall.
     */
    public void clearMatchRelation() {
        callInfo.setRelation(0);
        callInfo.setMatch_user_relation(0);
        try {
            if ((voiceService != null)) {
                voiceService.updateCall(callInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single slot: a new listener replaces the old one, and null turns the notifications off.
     */
    public void setOnMeetMeListener(CallActionListener listener) {
        meetMeListener = listener;
    }

    /**
     * Does nothing when the service is not bound.
     */
    public void setMute(boolean mute) {
        if ((voiceService != null)) {
            try {
                voiceService.setMuted(mute);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read by openCallEndPage for the record's report flag.
     */
    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public void setActiveHandUp(boolean activeHandUp) {
        this.activeHandUp = activeHandUp;
    }

    /**
     * Stored as 1 or 0 in CallInfo and pushed to the service when it is bound.
     */
    public void setFriendPublic(boolean friendPublic) {
        callInfo.setFriendPublic(friendPublic ? 1 : 0);
        try {
            if ((voiceService != null)) {
                voiceService.updateCall(callInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the local copy; unlike setRelation, nothing is pushed to the service.
     */
    public void setMatchUserRelation(int relation) {
        callInfo.setMatch_user_relation(relation);
    }

    /**
     * Changes the static limit for all later ticks, including a timer already running. For
     * example, 45 gives 2,700,000 ms, while values above 35,791 overflow int.
     */
    public void setMaxCallMinutes(int minutes) {
        maxCallDurationMs = minutes * 60 * 1000;
    }

    /**
     * Stored as 1 or 0 in CallInfo and pushed to the service when it is bound.
     */
    public void setMinePublic(boolean minePublic) {
        callInfo.setMinePublic(minePublic ? 1 : 0);
        try {
            if ((voiceService != null)) {
                voiceService.updateCall(callInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the minimized voice-match call page back to the front.
     */
    public void restoreCall() {
        setMinimized(false);
        Intent intent = new Intent(context, com.elnenor.socialitylib.chat.matchcall.CallingActivity.class);
        // REORDER_TO_FRONT brings an existing CallingActivity forward instead of stacking a new
        // one, and NEW_TASK is needed from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * minimized is static, so this assignment updates the class-wide value. Listeners are told
     * through message 1 on the main thread.
     */
    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
        mainHandler.sendEmptyMessage(1);


    }

    /**
     * Does nothing when the service is not bound.
     */
    public void setLoudSpeaker(boolean enable) {
        if ((voiceService != null)) {
            try {
                voiceService.setSpeakerOn(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a prepared call. The new relation is sent to the service so its CallInfo matches this
     * one.
     */
    public void setRelation(int relation) {
        callInfo.setRelation(relation);
        try {
            if ((voiceService != null)) {
                voiceService.updateCall(callInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the status to a record label: 1 is call failed, 2 is refused, 3 is call ended, and any
     * other value keeps the refused label. The record goes into the local conversation keyed by
     * receiveId and is broadcast as INSERT_CALL_MESSAGE. duration is empty except for status 3.
     */
    public void saveCallMessage(String sendId, String receiveId, boolean isSender, int callStatus, String duration) {
        String callState = "已拒绝";
        switch (callStatus) {
            case 1:
                callState = "呼叫失败";
                break;
            case 2:
                callState = "已拒绝";
                break;
            case 3:
                callState = "通话结束";
                break;
        }
        ChatMessage callMessage = ChatMessageFactory.createCallMessage(sendId, receiveId, isSender, callState, duration);
        ImClient.getInstance().insertMessage(callMessage, receiveId);
        EventBus.getDefault().post(new EventMessage(EventId.INSERT_CALL_MESSAGE, callMessage));
    }

    /**
     * The flag is set before the timer starts, so the immediate first tick already sees dialing.
     */
    public void startDialing() {
        DebugLog.debug("anson", "startDialingTime");
        dialing = true;
        startDialingTimer();
    }


    /**
     * The same order as startDialing, for the answering timer.
     */
    public void startAnswering() {
        DebugLog.debug("anson", "startAnswering");
        answering = true;
        startAnsweringTimer();
    }

    /**
     * Adds and notifies under the queue lock, then makes sure a dispatch thread is running. The
     * first message of a call therefore starts the thread.
     */
    public void enqueueMessage(ChatMessage chatMessage) {
        synchronized (messageQueue) {
            DebugLog.debug("mqtt", "添加消息进队列");
            messageQueue.add(chatMessage);
            messageQueue.notify();

        }
        startMessageThread();
    }

    /**
     * When the service is not bound, nothing happens and the previous callInfo is kept.
     */
    public void startCallWith(CallInfo callInfo) {
        if (voiceService != null) {
            try {
                this.callInfo = callInfo.clone();
                voiceService.startCall(this.callInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null check on radioTimer keeps a second radio timer from starting. connected is set
     * first because the radio timer ends the call as soon as it sees connected false.
     */
    public void startRadioCall() {
        if (radioTimer == null) {
            connected = true;
            startRadioCallTimer();
        }
    }

    /**
     * Acts only while answering with a live timer. Removing all posts from mainHandler also drops
     * a pending minimize notification.
     */
    public void stopAnsweringTimer() {
        if (isAnswering()) {
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
                mainHandler.removeCallbacksAndMessages(null);
                answering = false;
            }
        }

    }

    /**
     * Sends the token and channel to the service through setParties; it does nothing when unbound.
     */
    public void joinRtcChannel(String token, String channelName) {
        if (voiceService != null) {
            try {
                voiceService.setParties(token, channelName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Invokes hangUp on the bound service. The local flags change only if the service then reports
     * back through rtcCallback.
     */
    public void leaveRtcChannel() {
        if (voiceService != null) {
            try {
                voiceService.hangUp();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the same remote call as joinRtcChannel; handleResponseAskCall uses it after the peer
     * agrees.
     */
    public void rejoinRtcChannel(String token, String channelName) {
        if (voiceService != null) {
            try {
                voiceService.setParties(token, channelName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from checkCallState when answering. If answering has already been cleared, only
     * decline is sent.
     */
    public void resumeCallState() {
        if (isAnswering()) {
            releaseCall();
        } else {
            endCallService();
        }
    }

    /**
     * dialing is set before the remote call so the dialing timer's first tick already counts the
     * ring; nothing happens when unbound.
     */
    public void joinRtcChannelAndStartDialing(String token, String channelName) {
        if (voiceService != null) {
            try {
                dialing = true;
                voiceService.setParties(token, channelName);
                startDialingTimer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The shared end path for the answering timeout and resumeCallState.
     */
    private void releaseCall() {

        endCallService();
        clearCallState();

    }

}
