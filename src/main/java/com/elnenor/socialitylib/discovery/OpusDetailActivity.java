/*
 * Shows one opus above a paging list of its comments, with an input bar for new comments and
 * replies. onCreate finds the views, reads art_id and an optional reply target from the intent,
 * then creates both presenters. OpusDetailPresenter loads the detail, whose first comment page
 * arrives in showOpusDetail. CommentPresenter loads later pages, sends and deletes comments, and
 * calls back through CommentView. The comments list is shared with the adapter, and lastCommentId,
 * the id of its last entry, is the cursor for the next page. EventBus events carry like, audio,
 * relation and comment-count changes in and out.
 */
package com.elnenor.socialitylib.discovery;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import common.social.lib.R;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.PrefsHelper;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.chat.emotiongifts.fragment.EmotionFragment;
import com.elnenor.socialitylib.chat.emotion.EmojiUtils;
import com.elnenor.socialitylib.chat.emotion.EmotionInputManager;
import com.elnenor.socialitylib.chat.listener.SoftKeyBoardListener;
import com.elnenor.socialitylib.commentviewpage.CommentEmojiView;
import com.elnenor.socialitylib.commentviewpage.CommentPresenter;
import com.elnenor.socialitylib.commentviewpage.CommentView;
import com.elnenor.socialitylib.commentviewpage.OpusCommentAdapter;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.presenter.OpusDetailPresenter;
import com.elnenor.socialitylib.discovery.presenter.OpusDetailView;
import com.elnenor.socialitylib.discovery.view.LikeCountView;
import com.elnenor.socialitylib.discovery.view.OpusView;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.listmediacontrol.ListMediaController;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.sayhi.SayHiListener;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.share.SharePopup;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.DefaultPopup;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.elnenor.socialitylib.ui.widget.listener.OpusDetailListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpusDetailActivity extends BaseActivityV2 implements View.OnClickListener, OpusDetailView, CommentView {
    /**
     * Set to this activity in onCreate; package-visible so DeleteConfirmRunnable can pass it to
     * the dialog.
     */
    Context context;
    /**
     * Anchor for menus and popups; package-visible so DeleteConfirmRunnable can anchor the confirm
     * dialog on it.
     */
    RelativeLayout rootLayout;

    private OpusView opusView;
    private OpusDetailPresenter opusPresenter;
    private ImageView backButton;
    private LoadMoreRecyclerView commentList;
    /**
     * cmt_id of the last entry in comments, passed to loadComments as the paging cursor; stays 0
     * until a batch arrives.
     */
    private int lastCommentId;
    /**
     * True from initPresenters until the first non-empty comment batch. That batch replaces
     * comments instead of appending, and while the flag is true and the list is empty, onLoadMore
     * does nothing.
     */
    private boolean isFirstLoad;
    /**
     * The detail being shown; null until showOpusDetail runs, then edited in place by like,
     * relation and comment updates.
     */
    private OpusDetailInfo opusInfo;
    /**
     * Total shown in the header, taken from the detail stats or a loaded page's cmt_count, then
     * moved by one on each send and delete.
     */
    private int commentCount;
    /**
     * Parsed from the intent; used to load the detail, delete the opus and tag the events posted
     * on exit.
     */
    private int artId;
    /**
     * Static, so every instance sees the last type passed to start(); startWithParams leaves it
     * unchanged. It is read in buildHeader and on send.
     */
    private static int artType;

    private LinearLayout inputLayout;
    private CommentEmojiView emojiView;
    private EditText commentInput;
    private ImageView commentButton;
    private TextView sendButton;
    private View emotionContainer;

    CommentPresenter commentPresenter;
    private OpusCommentAdapter commentAdapter;
    /**
     * Last is_like value seen, from the detail or a LIKE_STATE event; an event carrying the same
     * value is ignored.
     */
    private int isLikedState;
    /**
     * Backing list shared with commentAdapter; sent comments go to index 0 and later pages are
     * appended.
     */
    private ArrayList<CommentInfo> comments = new ArrayList<>();
    /**
     * Wraps commentAdapter; opusView and headerLayout are added as header rows above the comments
     * once the detail loads.
     */
    private HeaderAndFooterWrapper headerWrapper;
    private LinearLayout headerLayout;
    private TextView commentCountText;
    private ProgressDialog progressDialog;
    /**
     * Comment being replied to, or null for a top-level comment. It may come from the intent, is
     * set by tapping a comment, and is cleared by resetReply, setReplyMode(false) and a send.
     */
    private CommentInfo replyTarget;
    /**
     * Runs the delayed popups and dialogs; package-visible for DeleteMenuClickListener, and
     * emptied in onDestroy.
     */
    Handler handler = new Handler();
    /**
     * User id of the opus author, set from the detail; relation callbacks are applied only for
     * this user.
     */
    private String ownerUserId;
    private EmotionInputManager emojiInputHelper;
    private LikeCountView likeCountView;
    /**
     * Attached to commentList in parseIntent, asked to refresh after the first comments arrive,
     * and detached in onDestroy.
     */
    private ListMediaController mediaController;

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Send is enabled and fully opaque only while the input has text; at 0.5 alpha it is
            // disabled.
            if (commentInput.getText().length() > 0) {
                sendButton.setAlpha(1f);
                sendButton.setEnabled(true);
            } else {
                sendButton.setAlpha(0.5f);
                sendButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    //软键盘监听
    SoftKeyBoardListener.OnSoftKeyBoardChangeListener keyboardListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShown(int height) {
            // With the keyboard up, the input bar sits with no bottom margin.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
            params.bottomMargin = 0;
            inputLayout.setLayoutParams(params);
        }

        @Override
        public void keyBoardHidden(int height) {
            // When the keyboard hides, the emoji panel hides too, and the bar is lifted by the
            // navigation bar height.
            emotionContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
            params.bottomMargin = ViewUtils.getNavigationBarHeight(OpusDetailActivity.this);
            inputLayout.setLayoutParams(params);
        }
    };

    private void showOpusInfo(OpusDetailInfo opusInfo) {
        // A missing user_info is replaced with an empty one, so the relation check below and later
        // reads of user_info do not hit null.
        if (opusInfo.user_info == null) {
            opusInfo.user_info = new OpusDetailInfo.OpusUserinfo();
        }
        this.opusInfo = opusInfo;
        // The like strip is shown only when at least one liker is listed.
        if (opusInfo.like != null && opusInfo.like.list != null && opusInfo.like.list.size() > 0) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setData(artId, this.opusInfo.like);
        } else {
            likeCountView.setVisibility(View.GONE);
        }
        // Expects action to be present; unlike stats, it has no null check here.
        isLikedState = opusInfo.action.is_like;
        opusView.setOpusInfo(opusInfo, OpusPageIn.OPUS_DETAIL);
        if (opusInfo.stats != null) {
            commentCount = opusInfo.stats.cmt_count;
            commentCountText.setText(String.format(getString(R.string.live_art_comment_count), ViewUtils.formatCount(opusInfo.stats.cmt_count)));
        }
        //关系为3且不是自己的作品时，不能评论
        if (opusInfo.user_info.relation == 3 && !UserPrefs.getUserId(context).equals(opusInfo.user_info.user_id)) {
            commentList.setPadding(0, 0, 0, 0);
            inputLayout.setVisibility(View.GONE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Share popup, built lazily by the opus click or by showOpusDetail; its action label switches
     * between pin and unpin.
     */
    SharePopup shareHelper;


    /**
     * Routes to this screen only when logged in, passing art_id as a string parameter. The type is
     * stored in the static artType after the route call.
     */
    public static void start(Context context, int artId, int type) {
        //校验是否是登录状态
        if (!LoginChecker.checkLogin(context)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("art_id", artId + "");
        ActivityRouter.open(context, ActivityRoutes.OPUS_DETAIL, params);
        OpusDetailActivity.artType = type;
    }

    /**
     * Applies the same login check, but passes the params map as given and leaves artType at its
     * previous value.
     */
    public static void startWithParams(Context context, HashMap params) {
        if (!LoginChecker.checkLogin(context)) {
            return;
        }
        ActivityRouter.open(context, ActivityRoutes.OPUS_DETAIL, params);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_opus_detail_act);
        StatusBarUtil.setStatusBar(this);
        // initViews must run before parseIntent, which attaches the media controller to
        // commentList and starts loading. setListeners then needs both the views and the
        // presenters.
        initViews();
        parseIntent();
        setListeners();
        EventBus.getDefault().register(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        String temp = intent.getStringExtra("art_id");
        // An empty or missing art_id becomes 0; a non-numeric one makes Integer.valueOf throw
        // NumberFormatException.
        this.artId = TextUtils.isEmpty(temp) ? 0 : Integer.valueOf(temp);
        // Optional comment to reply to; its nickname becomes the input hint once the first
        // comments are shown.
        this.replyTarget = (CommentInfo) intent.getSerializableExtra("COMMENT_INFO");
        mediaController = new ListMediaController();
        mediaController.attach(commentList);
        initPresenters();
    }


    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.act_opus_detail_act_root);
        backButton = (ImageView) findViewById(R.id.act_opus_detail_act_back_btn);
        commentList = (LoadMoreRecyclerView) findViewById(R.id.act_opus_detail_act_comment_list);
        buildHeader();
        commentList.setLayoutManager(new WrapperLinearLayoutManager(context));
        commentAdapter = new OpusCommentAdapter(context, comments);
        commentAdapter.setPageIn(OpusPageIn.OPUS_DETAIL);
        // Headers are added later in showOpusDetail; until then the list holds only comments.
        headerWrapper = new HeaderAndFooterWrapper(commentAdapter);
        commentList.setAdapter(headerWrapper);
        commentList.setFooterText(getString(R.string.noMore));

        //评论部分
        inputLayout = (LinearLayout) findViewById(R.id.view_commmon_input_layout_id);
        emojiView = (CommentEmojiView) findViewById(R.id.view_comment_emoji_layout);
        commentInput = (EditText) findViewById(R.id.view_comment_edit_id);
        commentButton = (ImageView) findViewById(R.id.view_comment_emoji_button_id);
        sendButton = (TextView) findViewById(R.id.view_comment_send_button_id);
        emotionContainer = findViewById(R.id.view_emotion_container);

        // The input is registered with the shared EmotionInputManager here and removed with
        // removeLastEditText in onDestroy.
        emojiInputHelper = EmotionInputManager.getInstance();
        emojiInputHelper.addEditText(commentInput);
        EmotionFragment emotionFragment = new EmotionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.view_emotion_container, emotionFragment).commit();

        // Send starts disabled at half alpha; inputWatcher toggles it as the text changes.
        sendButton.setAlpha(0.5f);
        sendButton.setEnabled(false);
    }

    /**
     * Builds the header views in code: a 16-unit grey divider, the like strip with setMax(7), and
     * the comment count text starting at "0".
     */
    private void buildHeader() {
        //header
        opusView = new OpusView(context);
        // Reads the static artType, which is 0 by default if start() has never set it.
        opusView.setType(artType);
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        View view = new View(context);
        view.setBackgroundColor(0xfff5f5f5);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(16));
        headerLayout.addView(view, dividerParams);

        likeCountView = new LikeCountView(context);
        likeCountView.setMax(7);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtils.scaleToScreenWidth(20);
        params.leftMargin = ViewUtils.scaleToScreenWidth(32);
        headerLayout.addView(likeCountView, params);

        commentCountText = new TextView(context);
        commentCountText.setText(String.format(getString(R.string.live_art_comment_count), "0"));
        commentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams commentCountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentCountParams.topMargin = ViewUtils.scaleToScreenWidth(20);
        commentCountParams.leftMargin = ViewUtils.scaleToScreenWidth(32);
        commentCountText.setTextColor(0xff999999);
        headerLayout.addView(commentCountText, commentCountParams);
    }

    public void initPresenters() {
        // isFirstLoad is set before the detail request, so the first comment batch replaces the
        // list.
        isFirstLoad = true;
        opusPresenter = new OpusDetailPresenter(context);
        opusPresenter.attachView(this);
        opusPresenter.loadOpusDetail(this.artId);

        // Package-visible so ConfirmClickListener can call deleteComment on it.
        commentPresenter = new CommentPresenter(context);
        commentPresenter.attachView(this);
    }

    private SayHiListener sayHiListener = new SayHiListener() {
        @Override
        public void onMatchResult(SayHiInfo data) {
            // The matched user's id as a string; updateRelation applies relation 2 only if it
            // equals ownerUserId.
            String uid = String.valueOf(data.choiceInfo.user_id);
            if (data.remainder < 0) {
                //剩余打招呼次数小于0时，隐藏按钮
                PrefsHelper.putPref(context, "HIDE_SAY_HI", true);
            }
            updateRelation(uid, 2);//跟新我对他的好友关系
        }

        @Override
        public void onRemainderChanged(int remainder) {

        }
    };

    private MeetTaManager.MeetTaListener meetTaListener = new MeetTaManager.MeetTaListener() {
        @Override
        public void onSuccess(View sender, MeetTaInfo data) {
            String uid = String.valueOf(data.choice_id);
            // Only a result for the opus owner updates the shown relation.
            if (uid.equals(ownerUserId)) {
                updateRelation(uid, data.relation);
            }
        }

        @Override
        public void onError(View sender, String message, MeetTaInfo info) {
            // The error message is handed to the opus view to show.
            opusView.showRelationError(message);
        }
    };

    /**
     * Writes the new relation into opusInfo and the opus view for the owner only. Must not run
     * before showOpusDetail sets ownerUserId and opusInfo.
     */
    private void updateRelation(String user_id, int relation) {
        if (ownerUserId.equals(user_id)) {
            opusInfo.user_info.relation = relation;
            opusInfo.user_info.user_id = user_id;
            opusView.setRelationState(relation);
        }
    }

    public void setListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        opusView.setOnClickListener(this);
        // Removes any earlier registration of sayHiListener; it is added again at the end of this
        // method.
        SayHiManager.removeListener(sayHiListener);
        SoftKeyBoardListener.attach(this, keyboardListener);
        commentInput.addTextChangedListener(inputWatcher);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change cancels a pending reply and hides both the keyboard and
                // the emoji panel.
                resetReply();
            }
        });

        commentList.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While the first batch has not arrived and the list is empty, load-more requests
                // are dropped, because the detail request brings that batch. After that, each page
                // starts after lastCommentId.
                if (isFirstLoad && (comments == null || comments.size() <= 0)) {
                    return;
                }
                commentPresenter.loadComments(artId, lastCommentId);
            }
        });

        commentAdapter.setOnItemClickListener(new OpusCommentAdapter.OnCommentClickListener() {
            @Override
            public void onItemLongClick(View view, CommentInfo data, int position) {
                // A long press cancels any reply before opening the comment menu.
                resetReply();
                showCommentMenu(position, data);
            }

            @Override
            public void onItemClick(View view, CommentInfo data) {
                // Replying to one's own comment is refused with a message.
                if (UserPrefs.getUserId(context).equals(data.user_id)) {
                    showError("不能回复自己");
                    return;
                }
                replyTarget = data;
                commentInput.setHint("回复" + data.nickname + ":");
                setReplyMode(true);
                if (view != null) {
                    // Scrolls the tapped row toward mid-screen. For example, on a 2000 px screen
                    // with a 100 px row at top 1500, it scrolls by 1500 - 1000 + 200 = 700.
                    int height = ViewUtils.getScreenHeight();
                    int offset = height / 2;
                    commentList.scrollBy(0, view.getTop() - offset + view.getHeight() * 2);
                }
            }
        });

        opusView.setOnOpusViewClickListener(new OpusDetailListener() {

            @Override
            public void onOpusClick(View view, final OpusDetailInfo data) {
                //校验是否是登录状态
                if (!LoginChecker.checkLogin(context)) {
                    return;
                }
                StatHelper.onEventRes(context, R.string.share_and_save_opus_click);
                // The share popup is built once and reused; showOpusDetail may already have
                // created it.
                if (shareHelper == null) {
                    shareHelper = new SharePopup(context);
                }
                shareHelper.setShareInfo(data.share);
                shareHelper.setUserId(data.user_info.user_id);
                shareHelper.show(opusView);
                shareHelper.setActionListener(new SharePopup.ShareActionListener() {

                    @Override
                    public void onShare() {
                        StatHelper.onEventRes(context, R.string.share_report_click);
                    }

                    @Override
                    public void onTertiary() {
                        // The tertiary action opens a DefaultPopup 100 ms later through the
                        // handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new DefaultPopup(context).show(rootLayout);
                            }
                        }, 100);

                    }

                    @Override
                    public void onSecondary() {
                        opusPresenter.hideOpus(data.art_id);
                    }

                    @Override
                    public void onReport() {
                        // Toggles pinning. A pinned opus is unpinned with status 0. An unpinned
                        // one is pinned with status 1 at once when topArtId is 0 or equals this
                        // opus; when it holds another id, a confirm dialog is shown 450 ms later
                        // first.
                        if (isTop) {
                            opusPresenter.setOpusStatus(data.art_id, 0);
                        } else {
                            if (topArtId == 0 || topArtId == data.art_id) {
                                opusPresenter.setOpusStatus(data.art_id, 1);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showConfirmDialog(context, opusView, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                opusPresenter.setOpusStatus(data.art_id, 1);
                                            }
                                        });
                                    }
                                }, 450);
                            }
                        }
                    }

                    @Override
                    public void onAction(boolean hasDeleteAuth) {
                        // With delete rights, the opus is deleted behind a cancelable progress
                        // dialog that showDeleteSuccess or showDeleteError closes; without them,
                        // the author is reported.
                        if (hasDeleteAuth) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage("正在删除...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            opusPresenter.deleteOpus(artId);
                        } else {
                            opusPresenter.reportOther(data.user_info.user_id, data.art_id);
                        }
                    }
                });
            }

            @Override
            public void onOpusLongClick(View view) {
                // A long press on the opus cancels any reply.
                resetReply();
            }
        });

        emojiView.setOnEmojiClickListener(new CommentEmojiView.EmojiClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                // Inserts the emoji at the cursor, rebuilds the text as emoji spans sized 1.5
                // times the text size, and puts the cursor after the insert. For example, with the
                // cursor at 4 and a 6-character code, the cursor ends at 10.
                int start = commentInput.getSelectionStart();
                StringBuilder stringBuilder = new StringBuilder(commentInput.getText().toString());
                stringBuilder.insert(start, emoji);
                commentInput.setText(EmojiUtils.toEmojiSpannable(1, context, (int) (commentInput.getTextSize() * 1.5), stringBuilder.toString()));
                commentInput.setSelection(start + emoji.length());
                commentInput.requestFocus();
            }
        });
        // Both listeners are registered here and removed in onDestroy.
        SayHiManager.getInstance().addListener(sayHiListener);
        MeetTaManager.getInstance().addListener(meetTaListener);
    }

    //评论操作菜单

    private void showCommentMenu(int position, CommentInfo data) {
        // Report is offered only for other users' comments, Delete only to the opus author or the
        // comment's author, and Copy always.
        BottomMenuPopup popup = new BottomMenuPopup(context);
        if (!data.user_id.equals(UserPrefs.getUserId(context))) {
            popup.addItem(getString(R.string.report), false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    commentPresenter.reportComment(data.user_id, data.cmt_id);
                }
            });
        }
        if (UserPrefs.getUserId(context).equals(data.art_user_id) || UserPrefs.getUserId(context).equals(data.user_id)) {
            // Delete goes through DeleteMenuClickListener, which dismisses this popup and shows
            // the confirm dialog 400 ms later.
            popup.addItem(getString(R.string.delete), true, new DeleteMenuClickListener(this, popup, position, data));
        }
        //复制功能
        popup.addItem(getString(R.string.copy), false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                // Empty content leaves the clipboard unchanged.
                if (!TextUtils.isEmpty(data.content)) {
                    cmb.setText(data.content);
                }
            }
        });
        popup.show(rootLayout);
    }

    @Override
    public void showOpusDetail(OpusDetailInfo data) {
        commentList.loadMoreComplete();
        SayHiManager.getInstance().setSayHiCount(data.sayhi_total_num);
        ownerUserId = data.user_info.user_id;
        showOpusInfo(data);
        // The opus view and the header layout become the two header rows above the comments.
        headerWrapper.addHeaderView(opusView);
        headerWrapper.addHeaderView(headerLayout);
        if (shareHelper == null) {
            shareHelper = new SharePopup(context);
        }
        // topArtId is compared with this opus's id in onReport to decide whether pinning needs
        // confirmation.
        topArtId = data.top_art_id;
        //设置置顶相关
        if (data.is_top == 1) {
            opusView.topTag.setVisibility(View.VISIBLE);
            shareHelper.setActionLabel("取消置顶", R.drawable.share_cancel_top);
            isTop = true;
        } else {
            shareHelper.setActionLabel("置顶", R.drawable.share_set_top);
            isTop = false;
        }

        // The first comment page comes with the detail. While isFirstLoad is set it replaces
        // comments, and it moves the paging cursor; with no comments, paging is turned off.
        if (data.cmt != null && data.cmt.list != null && data.cmt.list.size() > 0) {
            if (isFirstLoad) {
                isFirstLoad = false;
                comments.clear();
            }
            comments.addAll(data.cmt.list);
            commentList.getAdapter().notifyDataSetChanged();
            mediaController.scheduleRefresh();
            lastCommentId = comments.get(comments.size() - 1).cmt_id;
            // A reply target from the intent is shown in the hint only when that comment is not
            // the user's own.
            if (replyTarget != null && !UserPrefs.getUserId(context).equals(replyTarget.user_id)) {
                commentInput.setHint("回复" + replyTarget.nickname + ":");
            }
        } else {
            commentList.setHasMore(false);
            mediaController.scheduleRefresh();
        }
    }


    @Override
    public void showDetailError(String error, int code) {
        // Error code 23009 shows a fixed message and closes the screen; any other error only shows
        // its text.
        if (code == 23009) {
            showError("作品不存在");
            finish();
        } else {
            showError(error);
        }
    }

    @Override
    public void showDeleteSuccess(String msg) {
        StatHelper.onEventRes(context, R.string.share_report_delete_opus_click);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showError(msg);
        // Posts DELETE_OPUS_SUCCESS with artId, then leaves through onBackPressed, which also
        // posts UPDATE_BROSWER_COUNT.
        EventBus.getDefault().post(new EventMessage(EventId.DELETE_OPUS_SUCCESS, artId));
        onBackPressed();
    }

    @Override
    public void showDeleteError(String errorInfo) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showError(errorInfo);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatHelper.onEventRes(context, R.string.opus_detail_back_click);
        // Every exit through here, including the back button, delete and hide, posts
        // UPDATE_BROSWER_COUNT with artId.
        EventBus.getDefault().post(new EventMessage(EventId.UPDATE_BROSWER_COUNT, artId));
    }

    @Override
    public void onClick(View src) {
        if (src == backButton) {
            onBackPressed();
        } else if (src == commentButton) {
            showEmotionPanel();
        } else if (src == sendButton) {
            // Type 3 skips the infoPermissions check that other types must pass first. Past the
            // permission checks, both branches build and send the same comment.
            if (artType == 3) {
                if (!PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                    return;
                }
                if (commentInput.getText().toString().trim().equals("")) {
                    ToastUtils.show(context, "不能发布空评论", Toast.LENGTH_SHORT);
                    return;
                }
                // Send stays disabled until the presenter answers: onSendCommentFailed enables it
                // again, and on success, clearing the text keeps it disabled through inputWatcher.
                sendButton.setEnabled(false);

                // The name and icon fields are copied from opusInfo.user_info.
                CommentInfo data = new CommentInfo();
                data.art_id = opusInfo.art_id;
                data.user_id = opusInfo.user_info.user_id;
                data.nickname = opusInfo.user_info.nickname;
                data.user_icon = opusInfo.user_info.user_icon;
                data.content = commentInput.getText().toString();
                data.offline_time = 0;
                // A reply target adds to_cmt_info with its nickname, comment id and user id, and
                // is then cleared; a target written by the current user stops the send.
                if (replyTarget != null) {
                    if (UserPrefs.getUserId(context).equals(replyTarget.user_id)) {
                        showError("不能回复自己");
                        return;
                    }
                    data.to_cmt_info = new CommentInfo();
                    data.to_cmt_info.nickname = replyTarget.nickname;
                    data.to_cmt_info.cmt_id = replyTarget.cmt_id;
                    data.to_cmt_info.user_id = replyTarget.user_id;
                    replyTarget = null;
                }
                commentPresenter.sendComment(data);
            } else {
                if (PermissionChecker2.checkPermissions(this, PermissionChecker2.infoPermissions())) {
                    if (!PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                        return;
                    }
                    if (commentInput.getText().toString().trim().equals("")) {
                        ToastUtils.show(context, "不能发布空评论", Toast.LENGTH_SHORT);
                        return;
                    }
                    sendButton.setEnabled(false);

                    CommentInfo data = new CommentInfo();
                    data.art_id = opusInfo.art_id;
                    data.user_id = opusInfo.user_info.user_id;
                    data.nickname = opusInfo.user_info.nickname;
                    data.user_icon = opusInfo.user_info.user_icon;
                    data.content = commentInput.getText().toString();
                    data.offline_time = 0;
                    if (replyTarget != null) {
                        if (UserPrefs.getUserId(context).equals(replyTarget.user_id)) {
                            showError("不能回复自己");
                            return;
                        }
                        data.to_cmt_info = new CommentInfo();
                        data.to_cmt_info.nickname = replyTarget.nickname;
                        data.to_cmt_info.cmt_id = replyTarget.cmt_id;
                        data.to_cmt_info.user_id = replyTarget.user_id;
                        replyTarget = null;
                    }
                    commentPresenter.sendComment(data);
                }
            }
        } else if (src == opusView) {
            // Tapping the opus cancels any reply.
            resetReply();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        EventId eventId = event.getEventId();
        Object[] data = event.getArgs();
        // REQUEST_MEET_TA carries the target user id as a string; the result comes back through
        // meetTaListener.
        if (eventId == EventId.REQUEST_MEET_TA) {
            String uid = (String) data[0];
            MeetTaManager.getInstance().requestMeetTa(context, rootLayout, uid);
        } else if (eventId == EventId.LIKE_STATE) {
            // LIKE_STATE carries the art id, like count and is_like. isLikedState is updated
            // before the art id is checked, so events for any opus change it.
            int artId = (Integer) data[0];
            int count = (Integer) data[1];
            int isLike = (Integer) data[2];
            if (isLikedState == isLike) {
                return;
            }
            isLikedState = isLike;
            if (opusInfo == null || opusInfo.art_id != artId) {
                return;
            }
            opusInfo.stats.like_count = count;
            opusInfo.action.is_like = isLike;
            if (opusInfo.like == null) {
                opusInfo.like = new OpusDetailInfo.OpusLikeInfo();
            }
            if (opusInfo.like.list == null) {
                opusInfo.like.list = new ArrayList<>();
            }
            // A like puts the current user first in the liker list, using the cartoon icon when
            // that mode is on. An unlike removes the first entry with the user's id, if there is
            // one.
            if (isLike == 1) {
                OpusDetailInfo.LikeInfo likeInfo = new OpusDetailInfo.LikeInfo();
                if (UserPrefs.isShowCartoonState(context)) {
                    likeInfo.user_icon = UserPrefs.getCartoonIcon(context);
                } else {
                    likeInfo.user_icon = UserPrefs.getUserIcon(context);
                }
                likeInfo.user_id = UserPrefs.getUserId(context);
                opusInfo.like.list.add(0, likeInfo);
            } else {
                for (int i = 0; i < opusInfo.like.list.size(); i++) {
                    if (UserPrefs.getUserId(context).equals(opusInfo.like.list.get(i).user_id)) {
                        opusInfo.like.list.remove(i);
                        break;
                    }
                }

            }
            opusInfo.like.count = count;
            opusView.setOpusInfo(opusInfo, OpusPageIn.OPUS_DETAIL);
            // The strip is hidden once the liker list is empty.
            if (opusInfo.like.list.size() <= 0) {
                likeCountView.setVisibility(View.GONE);
            } else {
                likeCountView.setVisibility(View.VISIBLE);
                likeCountView.setData(this.artId, opusInfo.like);
            }

        } else if (eventId == EventId.ILLEGAL_AVATAR) {
            // ILLEGAL_AVATAR turns off can_auto_match and redraws the opus view.
            opusInfo.can_auto_match = false;
            opusView.setOpusInfo(opusInfo, OpusPageIn.OPUS_DETAIL);
        } else if (eventId == EventId.UPDATE_AUDIO_PLAY_STATE) {
            // Audio events apply only when their art id matches the shown opus; the play state
            // either shows and starts the animation or hides and pauses it.
            int artId = (int) data[0];
            boolean isPlaying = (boolean) data[1];
            if (opusView.getOpusInfo().art_id == artId) {
                if (isPlaying) {
                    opusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                    opusView.getLottieAudioPlay().playAnimation();
                } else {
                    opusView.getLottieAudioPlay().setVisibility(View.GONE);
                    opusView.getLottieAudioPlay().pauseAnimation();
                }
            }
        } else if (eventId == EventId.UPDATE_AUDIO_PLAY_PROGRESS) {
            // Progress is shown in seconds, for example 12 becomes "12s", and the animation is
            // shown and started again if it was not running.
            int artId = (int) data[0];
            int progress = (int) data[1];
            if (opusView.getOpusInfo().art_id == artId) {
                opusView.getAudioPlayText().setText(progress + "s");
                if (!opusView.getLottieAudioPlay().isAnimating()) {
                    opusView.getLottieAudioPlay().setVisibility(View.VISIBLE);
                    opusView.getLottieAudioPlay().playAnimation();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops every pending delayed dialog and popup, so none shows after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        if (opusView != null) {
            opusView.stopAudio();
            opusView.release();
        }
        if (emojiInputHelper != null) {
            // Unregisters the input from the shared EmotionInputManager.
            emojiInputHelper.removeLastEditText();
            emojiInputHelper = null;
        }
        if (opusPresenter != null) {
            opusPresenter.detachView();
        }
        if (commentPresenter != null) {
            commentPresenter.detachView();
        }
        keyboardListener = null;
        // After this, Event is no longer called; the listeners registered with the managers are
        // removed below.
        EventBus.getDefault().unregister(this);
        Glide.get(context).clearMemory();
        SayHiManager.removeListener(sayHiListener);
        MeetTaManager.getInstance().removeListener(meetTaListener);
        commentList.clearOnScrollListeners();
        commentList.setOnLoadMoreListener(null);
        commentAdapter.setOnItemClickListener(null);
        commentInput.removeTextChangedListener(inputWatcher);
        sayHiListener = null;
        inputWatcher = null;
        commentInput = null;
        mediaController.detach();
        mediaController = null;
    }

    /**
     * Leaves reply mode: clears the target and hint, hides the emoji panel, and hides the keyboard
     * through setReplyMode(false).
     */
    private void resetReply() {
        replyTarget = null;
        commentInput.setHint(R.string.publish_comment);
        emotionContainer.setVisibility(View.GONE);
        setReplyMode(false);
    }

    /**
     * Swaps the keyboard for the emoji panel; the input bar drops its bottom margin to sit
     * directly above the panel.
     */
    private void showEmotionPanel() {
        ViewUtils.hideKeyboardFromContext(context);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
        params.bottomMargin = 0;
        inputLayout.setLayoutParams(params);
        emotionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * true hides the emoji panel, focuses the input and opens the keyboard; false hides the
     * keyboard and resets the target and hint.
     */
    public void setReplyMode(boolean replyMode) {
        if (replyMode) {
            emotionContainer.setVisibility(View.GONE);
            commentInput.requestFocus();
            ViewUtils.showSoftInput(commentInput);
        } else {
            ViewUtils.hideKeyboardFromContext(context);
            replyTarget = null;
            commentInput.setHint(R.string.publish_comment);
        }
    }

    /**
     * Set from the detail's top_art_id and later from onStatusSet; a value of 0 lets onReport pin
     * without confirmation.
     */
    private int topArtId = 0;

    @Override
    public void onCommentsLoaded(NotifyCommentInfo data) {
        commentList.loadMoreComplete();
        // A null or empty page ends paging. Otherwise the page's cmt_count replaces commentCount,
        // and the cursor moves to the new last comment.
        if (data != null && data.models != null && data.models.size() > 0) {
            commentCount = data.cmt_count;
            // The first non-empty batch replaces the list and redraws it all; later batches are
            // appended, and only the inserted range is notified.
            if (isFirstLoad) {
                isFirstLoad = false;
                comments.clear();
                comments.addAll(data.models);
                commentList.getAdapter().notifyDataSetChanged();
            } else {
                // The notified range starts after the header rows. For example, with the two headers,
                // 10 comments loaded and 5 more arriving, it notifies 5 rows from position 12.
                int pos = comments.size() + headerWrapper.getHeadersCount();
                comments.addAll(data.models);
                commentList.getAdapter().notifyItemRangeInserted(pos, data.models.size());
            }
            lastCommentId = comments.get(comments.size() - 1).cmt_id;
        } else {
            commentList.setHasMore(false);
        }
    }

    /**
     * Refreshes the count text and the opus view's counters, then posts CMT_CHANGE with the art id
     * and a preview of the first three comments. For example, with 5 comments the preview holds 3
     * and more = 1; with 2 it holds both and more = 0. Expects opusInfo.stats to be present.
     */
    private void updateCommentCount() {
        commentCountText.setText(String.format(getString(R.string.live_art_comment_count), ViewUtils.formatCount(commentCount)));
        if (opusInfo.cmt == null) {
            opusInfo.cmt = new OpusDetailInfo.OpusCmtInfo();
        }
        opusInfo.cmt.count = commentCount;
        opusInfo.stats.cmt_count = commentCount;
        opusView.setOpusInfo(opusInfo, OpusPageIn.OPUS_DETAIL);
        OpusDetailInfo.OpusCmtInfo cmtInfo = new OpusDetailInfo.OpusCmtInfo();
        cmtInfo.list = new ArrayList<>();
        cmtInfo.count = commentCount;
        int size = comments.size();
        if (size > 3) {
            cmtInfo.more = 1;
        } else {
            cmtInfo.more = 0;
        }
        for (int i = 0; i < Math.min(3, size); i++) {
            cmtInfo.list.add(comments.get(i));
        }
        EventBus.getDefault().post(new EventMessage(EventId.CMT_CHANGE, opusInfo.art_id, cmtInfo));
    }

    @Override
    public void onCommentSent(CommentInfo data) {
        StatHelper.onEventRes(context, R.string.pop_comment_sent_click);
        commentInput.setText("");
        // The sent comment goes to the top; clearing the input first also disables send through
        // inputWatcher.
        comments.add(0, data);
        commentList.getAdapter().notifyDataSetChanged();
        // The count is raised before updateCommentCount shows and posts it.
        commentCount++;
        resetReply();
        updateCommentCount();
    }

    @Override
    public void onSendCommentFailed(String msg) {
        // Send is enabled again so the comment can be resent; the input text is kept.
        sendButton.setEnabled(true);
        showError(msg);
    }

    @Override
    public void onCommentDeleted(int pos, int cmt_id) {
        // pos is an index into comments. The adapter row being removed is pos + 1. The comment is
        // looked up by cmt_id, since positions may have shifted while the delete was pending.
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).cmt_id == cmt_id) {
                pos = i;
                break;
            }
        }
        // If no comment has the id, the pos passed in is used as it is.
        comments.remove(pos);
        commentList.getAdapter().notifyItemRemoved(pos + 1);
        commentList.getAdapter().notifyDataSetChanged();
        // The count drops by one and is shown and posted through updateCommentCount.
        commentCount--;
        updateCommentCount();
    }


    /**
     * Also ends the list's load-more state; a null or empty message shows nothing.
     */
    @Override
    public void showError(String errorInfo) {
        commentList.loadMoreComplete();
        if (TextUtils.isEmpty(errorInfo)) {
            return;
        }
        ToastUtils.show(this, errorInfo, Toast.LENGTH_SHORT);
    }

    /**
     * Any report result shows the same success text, whatever it contains.
     */
    @Override
    public void showReportResult(BaseModel<Object> result) {
        showError("举报成功");
    }

    /**
     * After hiding, leaves the screen and posts HATE_OPUS with artId; msg is not shown.
     */
    @Override
    public void showHideResult(String msg) {
        onBackPressed();
        EventBus.getDefault().post(new EventMessage(EventId.HATE_OPUS, artId));
    }

    @Override
    public void showError2(String errorInfo) {
        showError(errorInfo);
    }

    /**
     * Flips isTop, the pin tag and the share label to the opposite state, records artId as
     * topArtId and posts OPUS_TOP_SUCCESS.
     */
    @Override
    public void onStatusSet(int artId) {
        EventBus.getDefault().post(new EventMessage(EventId.OPUS_TOP_SUCCESS));
        topArtId = artId;
        if (isTop) {
            isTop = false;
            showError("成功取消");
            opusView.topTag.setVisibility(View.GONE);
            shareHelper.setActionLabel("置顶", R.drawable.share_set_top);
        } else {
            isTop = true;
            showError("成功置顶");
            opusView.topTag.setVisibility(View.VISIBLE);
            shareHelper.setActionLabel("取消置顶", R.drawable.share_cancel_top);
        }
    }

    /**
     * Whether the shown opus is pinned; set from is_top in showOpusDetail and flipped in
     * onStatusSet.
     */
    private boolean isTop = false;

}
