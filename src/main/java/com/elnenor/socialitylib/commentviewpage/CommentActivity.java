/*
 * Shows a sheet of comments for one artwork, id art_id, over a dimmed background. On create it
 * reads the intent extras, builds the list and input bar, slides both in after a short delay and
 * asks CommentPresenter for the first page. The presenter answers through the CommentView
 * callbacks, which update the comments list, the cmtCount title and lastCmtId, the cursor used for
 * the next page. Tapping a comment sets replyComment, which the send path copies into the new
 * comment; scrolling, tapping the panel or going back clears it. Each send or delete posts a
 * CMT_CHANGE event with the count and the first three comments.
 */
package com.elnenor.socialitylib.commentviewpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.EmotionFragment;
import com.elnenor.socialitylib.chat.emotion.EmojiUtils;
import com.elnenor.socialitylib.chat.emotion.EmotionInputManager;
import com.elnenor.socialitylib.chat.listener.SoftKeyBoardListener;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CommentActivity extends BaseActivityV2 implements CommentView, View.OnClickListener {

    /**
     * True until the first non-empty page arrives. It decides whether onCommentsLoaded replaces or
     * appends, and it blocks load-more while the list is still empty.
     */
    private boolean firstPage = true;
    CommentPresenter presenter;
    Handler handler = new Handler();
    Context context;
    RelativeLayout backgroundView;
    LinearLayout commentPanel;
    RelativeLayout dismissArea;
    LoadMoreRecyclerView commentList;
    TextView titleText;
    ImageView backButton;
    private LinearLayout inputBar;
    private CommentEmojiView emojiView;
    private AmendEditText inputEdit;
    private ImageView emojiButton;
    private FrameLayout emotionContainer;
    private TextView sendButton;
    private EmotionInputManager inputHelper;
    private OpusCommentAdapter adapter;
    private String userId;
    private int artId;
    private WrapperLinearLayoutManager layoutManager;
    /**
     * Passed to OpusCommentAdapter in setupViews; this class changes it in place and then calls a
     * notify method on the adapter.
     */
    private ArrayList<CommentInfo> comments;
    /**
     * cmt_id of the last loaded comment, sent as the paging cursor; it is 0 before any page
     * arrives, which is what the first loadComments call passes.
     */
    private int lastCmtId;
    /**
     * Comment being replied to, or null for a top-level comment. It is set from the intent or a
     * tap, and cleared by resetReply, by setInputVisible(false) and on each send.
     */
    private CommentInfo replyComment;
    /**
     * Server total from the last page load, then moved by one locally on each send or delete.
     */
    private int cmtCount;

    /**
     * Returns the input to top-level mode and closes the emoji panel and the keyboard; called on
     * scroll, long press, panel tap and back.
     */
    private void resetReply() {
        replyComment = null;
        inputEdit.setHint(StringRes2.comment_hint);
        emotionContainer.setVisibility(View.GONE);
        setInputVisible(false);
    }

    /**
     * Builds the preview carried by the event: the total count, up to the first three loaded
     * comments, and more=1 when more than three are loaded. E.g. 5 loaded gives a list of 3 with
     * more=1, while 2 loaded gives a list of 2 with more=0.
     */
    private void notifyCommentCountChanged() {
        OpusDetailInfo.OpusCmtInfo cmtInfo = new OpusDetailInfo.OpusCmtInfo();
        cmtInfo.list = new ArrayList<>();
        cmtInfo.count = cmtCount;
        int count = comments.size();
        cmtInfo.more = count > 3 ? 1 : 0;
        for (int i = 0; i < Math.min(3, count); i++) {
            cmtInfo.list.add(comments.get(i));
        }
        EventBus.getDefault().post(new EventMessage(EventId.CMT_CHANGE, artId, cmtInfo));
    }

    private void showPanel() {
        backgroundView.setVisibility(View.VISIBLE);
        // Fades from fully transparent to half-transparent black; the ArgbEvaluator set below
        // blends each colour channel rather than the raw int.
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(0x00000000, 0x80000000);

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int color = (int) valueAnimator.getAnimatedValue();
                backgroundView.setBackgroundColor(color);
            }
        });
        alphaAnimator.setEvaluator(new ArgbEvaluator());

        // Starts from the current offset, which setupViewsAndStart set to the view's own height,
        // so the panel slides up into place.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(commentPanel,
                "translationY", commentPanel.getTranslationY(), 0);
        ObjectAnimator inputAnimator = ObjectAnimator.ofFloat(inputBar,
                "translationY", inputBar.getTranslationY(), 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(alphaAnimator, translateAnimator, inputAnimator);
        set.start();
    }

    /**
     * Reverse of showPanel, shorter and accelerating. The activity finishes only in
     * onAnimationEnd, so the slide-out plays first, and overridePendingTransition(0, 0) suppresses
     * the window transition on top of it.
     */
    private void hidePanel() {
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(0x80000000, 0x00000000);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int color = (int) valueAnimator.getAnimatedValue();
                backgroundView.setBackgroundColor(color);
            }
        });
        alphaAnimator.setEvaluator(new ArgbEvaluator());

        // Moves each view down by its own height, out of view, while the dim fades back to
        // transparent.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(commentPanel, "translationY", 0, commentPanel.getHeight());
        ObjectAnimator inputAnimator = ObjectAnimator.ofFloat(inputBar,
                "translationY", 0, inputBar.getHeight());

        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new AccelerateInterpolator());
        set.playTogether(alphaAnimator, translateAnimator, inputAnimator);
        set.start();
        // The listener is added after start(), which still catches the end because the set runs
        // for 200 ms after this call returns.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                StatHelper.onEventRes(context, StringRes2.stat_comment_close);

                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Finds the input views and places an EmotionFragment in emotion_container, which stays hidden
     * until showEmojiPanel. The send button starts dimmed and disabled until the text watcher in
     * bindListeners sees text.
     */
    private void initInput() {
        inputBar = (LinearLayout) findViewById(IdRes2.input_bar);
        emojiView = (CommentEmojiView) findViewById(IdRes2.comment_emoji_view);
        inputEdit = (AmendEditText) findViewById(IdRes2.input_edit);
        emojiButton = (ImageView) findViewById(IdRes2.emoji_button);
        emotionContainer = (FrameLayout) findViewById(IdRes2.emotion_container);
        EmotionFragment emotionFragment = new EmotionFragment();
        getSupportFragmentManager().beginTransaction().replace(IdRes2.emotion_container, emotionFragment).commit();
        inputHelper = EmotionInputManager.getInstance();
        // Registers the edit text with the shared EmotionInputManager; onDestroy undoes this with
        // removeLastEditText.
        inputHelper.addEditText(inputEdit);
        sendButton = (TextView) findViewById(IdRes2.send_button);
        sendButton.setAlpha(0.5f);
        sendButton.setEnabled(false);
    }

    private void setupViews() {
        backgroundView = (RelativeLayout) findViewById(IdRes2.background_view);
        backgroundView.setVisibility(View.INVISIBLE);
        commentPanel = (LinearLayout) findViewById(IdRes2.comment_panel);
        ViewGroup.LayoutParams layoutParams = commentPanel.getLayoutParams();
        // Panel height is a fixed 1024 design units scaled to the screen width.
        layoutParams.height = ViewUtils.scaleToScreenWidth(1024);
        commentPanel.setLayoutParams(layoutParams);
        commentList = (LoadMoreRecyclerView) findViewById(IdRes2.comment_list);
        commentList.setFocusableInTouchMode(false);
        commentList.requestFocus();

        dismissArea = (RelativeLayout) findViewById(IdRes2.dismiss_area);
        titleText = (TextView) findViewById(IdRes2.title_text);
        backButton = (ImageView) findViewById(IdRes2.back_button);

        comments = new ArrayList<>();
        adapter = new OpusCommentAdapter(context, comments);
        layoutManager = new WrapperLinearLayoutManager(context);
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(adapter);
        commentList.setFooterText(getString(StringRes2.comment_footer_text));
    }

    /**
     * Report appears for comments by other users, Delete for the comment's author or the artwork's
     * owner (art_user_id), and Copy always. E.g. the artwork owner long-pressing another user's
     * comment sees all three.
     */
    private void showCommentMenu(final int position, final CommentInfo info) {
        final BottomMenuPopup menu = new BottomMenuPopup(context);
        if(!info.user_id.equals(UserPrefs.getUserId(context))){
            menu.addItem(getString(StringRes2.report),
                    false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.dismiss();
                            // Reads the comment by position at click time rather than using the
                            // captured info.
                            presenter.reportComment(comments.get(position).user_id, comments.get(position).cmt_id);
                        }
                    });
        }
        if (UserPrefs.getUserId(context).equals(info.art_user_id) || UserPrefs.getUserId(context).equals(info.user_id)) {
            menu.addItem(getString(StringRes2.delete),
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.dismiss();
                            // The confirmation dialog opens 400 ms after the menu is dismissed;
                            // onDestroy removes this callback if it is still pending.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showConfirmCancelDialog(context, backgroundView, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Passes both position and cmt_id; onCommentDeleted
                                            // finds the row again by cmt_id.
                                            presenter.deleteComment(position, info.cmt_id);
                                        }
                                    });
                                }
                            }, 400);
                        }
                    });
        }
        menu.addItem(getString(StringRes2.copy), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Empty content leaves the clipboard untouched.
                if (!TextUtils.isEmpty(info.content)) {
                    cm.setText(info.content);
                }
            }
        });
        menu.show(backgroundView);
    }

    /**
     * Hides the keyboard, clears the bottom margin that keyBoardHidden may have set on the input
     * bar, and shows the emoji container below it.
     */
    private void showEmojiPanel() {
        ViewUtils.hideKeyboard(context);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
        params.bottomMargin = 0;
        inputBar.setLayoutParams(params);
        emotionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the page without a reply target.
     */
    public static void open(Context context, int art_id, int from, String user_id) {
        openWithComment(context, art_id, from, user_id, null);
    }

    /**
     * Packs the ids into the router map under the keys onCreate reads back. The comment to reply
     * to is added only when it is non-null, so otherwise the extra is absent. RELATION is not read
     * by this class.
     */
    public static void openWithComment(Context context, int art_id, int from, String user_id, CommentInfo to) {
        HashMap map = new HashMap();
        map.put("art_id", art_id);
        map.put("RELATION", from);
        map.put("user_id", user_id);
        if (to != null) {
            map.put("COMMENT_INFO", to);
        }
        ActivityRouter.open(context, ActivityRoutes.COMMENT_PAGE, map, -1);
    }

    /**
     * The deleted comment is looked up by cmt_id, since positions may have shifted while the
     * delete was pending. The title count is decremented locally, not reloaded.
     */
    @Override
    public void onCommentDeleted(int position, int cmt_id) {
        showError("删除成功");
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).cmt_id == cmt_id) {
                position = i;
                break;
            }
        }
        // If no row matches, the position passed by the presenter is used as it is.
        comments.remove(position);
        commentList.getAdapter().notifyItemRemoved(position);
        commentList.getAdapter().notifyDataSetChanged();
        // --cmtCount decrements before formatting, so the title shows the new total, e.g. 42
        // becomes 41.
        titleText.setText(String.format(getString(StringRes2.comment_count_format),
                ViewUtils.formatCount(--cmtCount)));
        notifyCommentCountChanged();
    }

    @Override
    public void onCommentSent(CommentInfo body) {
        StatHelper.onEventRes(context, StringRes2.stat_comment_send);

        // Re-enables the send button that onClick disabled; clearing the text on the next line
        // runs the text watcher, which disables it again because the input is empty.
        sendButton.setEnabled(true);
        inputEdit.setText("");
        // The new comment goes to the top of the list, matching the scroll to position 0.
        comments.add(0, body);
        commentList.getAdapter().notifyDataSetChanged();
        commentList.smoothScrollToPosition(0);

        // ++cmtCount increments before formatting, e.g. 41 becomes 42 in the title.
        titleText.setText(String.format(getString(StringRes2.comment_count_format),
                ViewUtils.formatCount(++cmtCount)));
        notifyCommentCountChanged();
    }

    @Override
    public void onSendCommentFailed(String msg) {
        // Restores the send button so the text, which is kept, can be sent again. replyComment was
        // already cleared in onClick, so a retry goes out as a top-level comment.
        sendButton.setEnabled(true);
        showError(msg);
    }

    @Override
    public void showError(String msg) {
        ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onBackPressed() {
        resetReply();
        hidePanel();
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view registered in bindListeners and picks the branch by view
        // identity.
        if (v == backButton || v == backgroundView) {
            onBackPressed();
        } else if (v == commentPanel || v == dismissArea) {
            resetReply();
        } else if (v == emojiButton) {
            showEmojiPanel();
        } else if (v == sendButton) {
            // Sending requires the permissions in PermissionChecker2.locationPermissions(); if the
            // check fails, nothing is sent.
            if (!PermissionChecker2.checkPermissions(context, PermissionChecker2.locationPermissions())){
                return;
            }
            String content = inputEdit.getText().toString();
            // Whitespace-only text is rejected here, although the text watcher enables the button
            // for any non-empty text.
            if (content.trim().equals("")) {
                ToastUtils.show(context, "不能发布空评论", Toast.LENGTH_SHORT);
                return;
            }
            // Stays disabled until the presenter calls onCommentSent or onSendCommentFailed, which
            // blocks a second send while the first is pending.
            sendButton.setEnabled(false);
            CommentInfo info = new CommentInfo();
            info.art_id = artId;
            info.user_id = UserPrefs.getUserId(context);
            info.nickname = UserPrefs.getUsername(context);
            info.user_icon = UserPrefs.getUserIcon(context);
            info.content = content;
            info.offline_time = 0;
            if (replyComment != null) {
                // Only the target's nickname, cmt_id and user_id are copied. replyComment is then
                // cleared, so the next send is top-level unless a comment is tapped again.
                info.to_cmt_info = new CommentInfo();
                info.to_cmt_info.nickname = replyComment.nickname;
                info.to_cmt_info.cmt_id = replyComment.cmt_id;
                info.to_cmt_info.user_id = replyComment.user_id;
                replyComment = null;
            }
            presenter.sendComment(info);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_comment);
        StatusBarUtil.setTransparentFlags(this);
        context = this;
        // Reads the extras put there by openWithComment. art_id defaults to 0, and replyComment
        // stays null when no comment was passed.
        if (getIntent() != null) {
            artId = getIntent().getIntExtra("art_id", 0);
            userId = getIntent().getStringExtra("user_id");
            replyComment = (CommentInfo) getIntent().getSerializableExtra("COMMENT_INFO");
        }
        // Views and the adapter must exist before bindListeners attaches to them and before
        // initPresenter's load fills the list.
        setupViewsAndStart();
        bindListeners();
        initPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed runs, namely the slide-in and the delete confirmation, so they do
        // not run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (inputHelper != null) {
            inputHelper.removeLastEditText();
            inputHelper = null;
        }
        commentList.clearOnScrollListeners();
        commentList.setOnLoadMoreListener(null);
        adapter.setOnItemClickListener(null);
        // Pairs with attachView in initPresenter.
        presenter.detachView();
        // Clears Glide's in-memory cache when leaving the page.
        Glide.get(context).clearMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard on resume, but only while the screen is on.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        commentPanel.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        dismissArea.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        // When the keyboard is shown, the input bar sits at the bottom with no margin. When it
        // hides, the emoji panel closes and the bar's bottom margin is set to the height the
        // listener reports.
        SoftKeyBoardListener.attach((Activity) context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShown(int height) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
                params.bottomMargin = 0;
                inputBar.setLayoutParams(params);
            }

            @Override
            public void keyBoardHidden(int height) {
                emotionContainer.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
                params.bottomMargin = height;
                inputBar.setLayoutParams(params);
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even only spaces, brightens and enables the send button;
                // onClick does the trim check.
                if (inputEdit.getText().length() > 0) {
                    sendButton.setAlpha(1f);
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setAlpha(0.5f);
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentList.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While the first page is still pending and the list is empty, load-more does
                // nothing; after that it requests the page after lastCmtId.
                if (firstPage && (comments == null || comments != null && comments.size() <= 0)) {
                    return;
                }
                presenter.loadComments(artId, lastCmtId);
            }
        });
        // Any change of scroll state, including the start of a drag, cancels a pending reply and
        // closes the input.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                resetReply();
            }
        });
        adapter.setOnItemClickListener(new OpusCommentAdapter.OnCommentClickListener() {
            @Override
            public void onItemLongClick(View view, CommentInfo body, int po) {
                // Clears the reply state before showing the menu.
                resetReply();
                showCommentMenu(po, body);
            }

            @Override
            public void onItemClick(View view, CommentInfo body) {
                // Replying to one's own comment is refused with a toast. Otherwise the tapped
                // comment becomes the reply target, the hint names its author, and the keyboard
                // opens.
                if (UserPrefs.getUserId(context).equals(body.user_id)) {
                    showError("不能回复自己");
                } else {
                    replyComment = body;
                    inputEdit.setHint("回复" + replyComment.nickname + ":");
                    setInputVisible(true);
                }
            }
        });
        emojiView.setOnEmojiClickListener(new CommentEmojiView.EmojiClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                // Inserts the emoji string at the cursor and rebuilds the whole text as a
                // spannable with emoji images at 1.5 times the text size. It then puts the cursor
                // at position plus the emoji's length, e.g. cursor 3 and a two-char emoji gives
                // selection 5.
                int position = inputEdit.getSelectionStart();
                StringBuilder builder = new StringBuilder(inputEdit.getText().toString());
                builder.insert(position, emoji);
                CharSequence sequence = EmojiUtils.toEmojiSpannable(1, context,
                        (int) (inputEdit.getTextSize() * 1.5),
                        builder.toString());
                inputEdit.setText(sequence);
                inputEdit.setSelection(position + emoji.length());
                inputEdit.requestFocus();
            }
        });
    }

    public void initPresenter() {
        // Resets firstPage so the response replaces the list, then loads with lastCmtId, which is
        // 0 on a fresh activity.
        firstPage = true;
        presenter = new CommentPresenter(context);
        presenter.attachView(this);
        presenter.loadComments(artId, lastCmtId);
    }

    public void setupViewsAndStart() {
        setupViews();
        initInput();
        // Start both panels off-screen, then slide them in
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Heights are read in the delayed run rather than directly in onCreate, where
                // views have not been measured and getHeight() returns 0.
                commentPanel.setTranslationY(commentPanel.getHeight());
                inputBar.setTranslationY(inputBar.getHeight());
                showPanel();
            }
        }, 100);
    }

    /**
     * True closes the emoji panel and opens the keyboard on the edit text; false hides the
     * keyboard, drops the reply target and restores the default hint.
     */
    public void setInputVisible(boolean visible) {
        if (visible) {
            emotionContainer.setVisibility(View.GONE);
            ViewUtils.showSoftInput(inputEdit);
        } else {
            ViewUtils.hideKeyboard(context);
            replyComment = null;
            inputEdit.setHint(StringRes2.comment_hint);
        }
    }

    @Override
    public void onCommentsLoaded(NotifyCommentInfo body) {
        // Each response refreshes cmtCount and the title from the server's cmt_count, even when
        // the page is empty.
        cmtCount = body.cmt_count;
        titleText.setText(String.format(getString(StringRes2.comment_count_format),
                ViewUtils.formatCount(body.cmt_count)));
        commentList.finishLoadMore();
        // A missing or empty page turns off load-more and leaves the list and the cursor as they
        // are.
        if (body.models == null || body.models != null && body.models.size() <= 0) {
            commentList.setHasMore(false);
        } else {
            // The first non-empty page replaces the list. Later pages append and notify only the
            // inserted range, e.g. 20 rows plus 10 new ones notifies the range starting at 20 with
            // count 10.
            if (firstPage) {
                firstPage = false;
                comments.clear();
                comments.addAll(body.models);
                commentList.getAdapter().notifyDataSetChanged();
            } else {
                int start = comments.size();
                comments.addAll(body.models);
                commentList.getAdapter().notifyItemRangeInserted(start, body.models.size());
            }
            // Cursor for the next page is the cmt_id of the last row.
            lastCmtId = comments.get(comments.size() - 1).cmt_id;
            // The reply target, e.g. one passed in the intent, is checked once a page arrives.
            // Another user's comment gets a reply hint, while the user's own is dropped with a
            // toast.
            if (replyComment != null && !UserPrefs.getUserId(context).equals(replyComment.user_id)) {
                inputEdit.setHint("回复" + replyComment.nickname + ":");
            } else if (replyComment != null && UserPrefs.getUserId(context).equals(replyComment.user_id)) {
                replyComment = null;
                showError("不能回复自己");
            }
        }
    }
}
