package cn.zenrevik.boom.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.bases.BoomApp;
import cn.zenrevik.boom.user.UnReadMessageManager;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.util.TypeUtils;
import cn.zenrevik.boom.event.BindMobileEvent;
import cn.zenrevik.boom.event.CollectVideoEvent;
import cn.zenrevik.boom.event.EditProfileEvent;
import cn.zenrevik.boom.event.FocusChangeEvent;
import cn.zenrevik.boom.event.MessageEvent;
import cn.zenrevik.boom.event.WebCallBackEvent;
import cn.zenrevik.boom.http.bean.message.UnReadMessageResult;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.ui.login.LoginActivity;
import cn.zenrevik.boom.ui.main.FindView;
import cn.zenrevik.boom.ui.main.MainPagerFragment;
import cn.zenrevik.boom.ui.message.MessageFragment;
import cn.zenrevik.boom.ui.mine.dialog.PriseCountDialog;
import cn.zenrevik.boom.ui.mine.dialog.SyncLocalDataDialog;
import cn.zenrevik.boom.ui.setting.BindMobileFragment;
import cn.zenrevik.boom.ui.setting.SettingFragment;
import cn.zenrevik.boom.ui.widget.VerticalImageSpan;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.ui.SpanStringBuilder;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.ViewPagerFragment;
import cn.zenrevik.player.callback.PlayerListenerAdapter;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.MusicEntityDao;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.util.DensityUtils;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rey.material.widget.TextView;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends ViewPagerFragment implements FindView, MineCallback, QueryUpdater {
    @BindView(R.id.content_view)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    //用户头部信息
    @BindView(R.id.iv_user_pic)
    ImageView mIvUserPic;
    @BindView(R.id.iv_pendant)
    ImageView mIvPendant;
    @BindView(R.id.tv_user_name)
    android.widget.TextView mTvUserName;
    @BindView(R.id.tv_user_desc)
    android.widget.TextView mTvUserDesc;
    @BindView(R.id.tv_focus_count)
    android.widget.TextView mTvFocusCount;
    @BindView(R.id.tv_fans_count)
    android.widget.TextView mTvFansCount;
    @BindView(R.id.tv_prise_count)
    android.widget.TextView mTvPriseCount;
    @BindView(R.id.tv_bing_mobile)
    android.widget.TextView mTvBingMobile;
    @BindView(R.id.iv_blur)
    ImageView mIvBlur;
    //是否没有作品
    @BindView(R.id.ivNoWorkTip)
    ImageView mIvNoWorkTip;

    @BindView(R.id.toolbar_layout)
    LinearLayout mToolbarLayout;

    @BindView(R.id.iv_setting)
    View mIvSetting;

    @BindView(R.id.btn_message)
    TextView mBtnMessage;
    @BindView(R.id.tv_badge)
    android.widget.TextView mTvMessageBadge;

    @BindView(R.id.btn_focus)
    CheckedTextView mIvFocus;
    @BindView(R.id.space)
    Space mSpace;

    private UserInfo userInfo;

    private MinePresenter presenter;
    private String userId;
    private boolean isMine;
    private boolean canSwipeClose;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private PlayerListenerAdapter loginListener;
    private String pageSource;

    public static UserCenterFragment newInstance(String uid, String psrc) {
        return newInstance(uid, false, true, psrc);
    }

    public static UserCenterFragment newInstance(String uid, boolean isMine, boolean canSwipeClose, String psrc) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("psrc", psrc);
        bundle.putBoolean("isMine", isMine);
        bundle.putBoolean("canSwipeClose", canSwipeClose);
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("uid");
        isMine = getArguments().getBoolean("isMine");
        canSwipeClose = getArguments().getBoolean("canSwipeClose", false);
        pageSource = getArguments().getString("psrc");
        // An empty or missing "psrc" means the page was opened from the mine tab, so the trail
        // root defaults to "我的->".
        if (TextUtils.isEmpty(pageSource)) {
            //如果不是外部来源,没有pageSource,那么就认为是我的模块跳入
            pageSource = "我的->";
        }
        if (!TextUtils.isEmpty(userId)) {
            // pageSource ends up as the incoming trail plus this page, e.g. an empty source with
            // uid "42" gives "我的->[42]主页->". A trail from elsewhere gets "我的->" inserted before
            // the user segment. With no uid, the trail is left as it is.
            if (pageSource.contains("我的->")) {
                pageSource += "[" + userId + "]主页->";
            } else {
                pageSource += "我的->[" + userId + "]主页->";
            }
        }
    }

    @Override
    public void onLazyLoad(@Nullable Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        setupViewPager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, null);
        unbinder = ButterKnife.bind(this, view);
        return attachToSwipeBack(view);
    }

    @Override
    protected String[] getTitles() {
        if (isMine) {
            return new String[]{"我的作品", "我的喜欢"};
        } else {
            return new String[]{"音乐", "作品", "喜欢"};
        }
    }

    @Override
    protected void setupTabs(TabLayout tabLayout, int currentIndex) {
        super.setupTabs(tabLayout, currentIndex);
        tabLayout.removeAllTabs();

        // The first tab gets padding only on its right and the last only on its left, so the outer
        // edges stay flush. Middle tabs are padded on both sides.
        for (int i = 0; i < getTitles().length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab().setCustomView(R.layout.custom_tab_item);
            ((android.widget.TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(getTitles()[i]);
            //如果是个人中心,左右内距22dp,其他就是3.5dp
            int px = SizeUtils.dp2px(isMine ? 22 : 3.5f);
            if (i == 0) {
                tab.getCustomView().setPadding(0, 0, px, 0);
            } else if (i == getTitles().length - 1) {
                tab.getCustomView().setPadding(px, 0, 0, 0);
            } else {
                tab.getCustomView().setPadding(px, 0, px, 0);
            }
            // Only the tab at currentIndex is selected as it is added, so the restored page stays
            // current after the tabs are rebuilt.
            mTabLayout.addTab(tab, currentIndex == i);
        }

    }

    @Override
    protected BaseFragment createPage(int position) {
        // Positions must match getTitles(). The user's own page has works (0) and likes (1), while
        // others have music, works and likes. The isMine checks inside each branch are always
        // settled by the outer branch. An unknown position returns null.
        if (isMine) {
            if (position == 0) {
                return WorksFragment.newInstance(isMine ? UserManager.getInstance().getUid2() : userId, 0, isMine, pageSource);
            } else if (position == 1) {
                return WorksFragment.newInstance(isMine ? UserManager.getInstance().getUid2() : userId, 1, isMine, pageSource);
            }
        } else {
            if (position == 0) {
                return CollectMusicFragment.newInstance(isMine ? UserManager.getInstance().getUid2() : userId, isMine, pageSource);
            } else if (position == 1) {
                return WorksFragment.newInstance(isMine ? UserManager.getInstance().getUid2() : userId, 0, isMine, pageSource);
            } else if (position == 2) {
                return WorksFragment.newInstance(isMine ? UserManager.getInstance().getUid2() : userId, 1, isMine, pageSource);
            }
        }
        return null;
    }

    @Override
    protected boolean isPagerDeferred() {
        return true;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        viewPager.setCanScroll(true);
        checkSyncLocalData();
        // The message badge of the own page follows the server's unread count (onReceiveMessage).
        if (isMine && UserManager.getInstance().isLoggedIn()) {
            UnReadMessageManager.Companion.load();
        }
    }


    /**
     * The sync prompt is shown only to a logged-in user who has local collected videos or local
     * favorite music. Confirming uploads them and cancelling clears the local cache.
     */
    private void checkSyncLocalData() {
        if (UserManager.getInstance().isLoggedOut()) {
            return;
        }

        // Either non-empty store is enough to show the dialog, since the early return needs both
        // to be empty.
        if (ObjectUtils.isEmpty(DatabaseManager.getKVEntityDao().queryRaw("where key = ? ORDER BY _id DESC", "collect_video"))
                && ObjectUtils.isEmpty(DatabaseManager.getMusicEntityDao().queryBuilder().where(MusicEntityDao.Properties.listid.eq(MusicListType.LOCAL_FAV_LIST.getListid()))
                .orderAsc(MusicEntityDao.Properties.id).list())) {
            return;
        }

        SyncLocalDataDialog dialog = SyncLocalDataDialog.Factory.newInstance();
        dialog.setOnConfirm(() -> {
            presenter.syncCollectVideos();
            return null;
        });
        dialog.setOnCancel(() -> {
            presenter.clearCollectCache();
            return null;
        });
        dialog.showSafely(getFragmentManager());

    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        viewPager.setCanScroll(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCanSwipeClose(canSwipeClose);
        // The navigation icon is shown whenever the page can swipe closed or belongs to another
        // user. Only the user's own page embedded without swipe-close hides it.
        setupToolbar(R.id.toolbar, "", canSwipeClose || (!isMine && !canSwipeClose));
        // The bottom padding keeps the user's own page clear of the main tab bar it sits above.
        // Other users' pages get no padding.
        mCoordinatorLayout.setPadding(0, 0, 0, isMine ? (int) getResources().getDimension(R.dimen.main_tab_layout_height) : 0);
        mCollapsingToolbarLayout.setMinimumHeight((int) (getResources().getDimension(R.dimen.toolbar_height) + ImmersionBar.getStatusBarHeight(activity)));
        // mutate() gives this view its own copy of the drawable's state. Without it, changing the
        // alpha could also change other views sharing the same background.
        mToolbarLayout.getBackground().mutate().setAlpha(0);
        ImmersionBar.setTitleBar(activity, rootView.findViewById(R.id.user_info_layout));

        mIvFocus.setVisibility((isMine || TextUtils.equals(userId, UserManager.getInstance().getUid2())) ? View.GONE : View.VISIBLE);
        mBtnMessage.setVisibility(isMine ? View.VISIBLE : View.GONE);

        mIvSetting.setVisibility(isMine ? View.VISIBLE : View.GONE);
        mTvBingMobile.setText(Html.fromHtml(getString(R.string.bing_mobile_text)));
        presenter = new MinePresenter(this);
        updateHeader();
        presenter.loadUserInfo(userId);
        offsetListener = (appBarLayout, verticalOffset) -> {
            //appBarLayout的verticalOffset会随着列表滑动而改变
            float progress = Math.min(Math.abs(verticalOffset) / (float) SizeUtils.dp2px(100), 1);
            mToolbarLayout.getBackground().mutate().setAlpha((int) (progress * 255));
        };
        mAppBarLayout.addOnOffsetChangedListener(offsetListener);

        //监听登录信息,切换登录
        loginListener = new PlayerListenerAdapter() {
            @Override
            public final void onStateChanged(boolean isLogin, boolean login) {
                // This only reloads when info has not arrived yet (userInfo is null, e.g. after
                // logout or a failed load), so a login change does not refetch a page that is
                // already filled. Every created child page is told to requery with the same
                // userId.
                if (isLogin && userInfo == null) {
                    presenter.loadUserInfo(userId);
                    for (int i = 0; i < getTitles().length; i++) {
                        if (fragmentMap.containsKey(i)) {
                            ((QueryUpdater) fragmentMap.get(i)).updateQuery(userId, null, null, null, pageSource);
                        }
                    }
                }
            }
        };
        MessageCenter.registerObserver(MsgID.OBSERVER_APP, loginListener);
    }


    @Override
    protected void onNavigationClick(View view) {
        // The user's own page, or one that can be swiped closed, uses the default back handling.
        // Otherwise the page is embedded in MainPagerFragment and going back means scrolling that
        // pager to item 0.
        if (isMine || canSwipeClose) {//判断我是不是主人
            super.onNavigationClick(view);
            return;
        }
        Fragment fragment = getParentFragment();
        if (fragment instanceof MainPagerFragment) {
            ((MainPagerFragment) fragment).viewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void toggleBackNavigation(boolean toggleBackNavigation) {
        if (!toggleBackNavigation) {
            //刷新统计数据
            presenter.loadUserInfo(userId);
        }
    }

    /**
     * For other users, the bind-mobile tip and its close button are always hidden, and the header
     * is filled later by setUserInfo.
     */
    private void updateHeader() {
        if (!isMine) {
            mTvBingMobile.setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_close_bind).setVisibility(View.GONE);
            return;
        }

        // Counts are reset to zero first, so stale numbers never show while loadUserInfo is
        // pending.
        updateStatCounts(0, 0, 0);

        if (UserManager.getInstance().isLoggedIn()) {
            LoginInfo loginInfo = UserManager.getInstance().getLoginInfo();
            GlideImageLoader.showAvatarWithPlaceholder(mIvUserPic, loginInfo.getImg(),
                    R.drawable.user_icon_def_200);
            mTvUserDesc.setText(TextUtils.isEmpty(loginInfo.getIntro()) ? getString(R.string.default_intro) : loginInfo.getIntro());
            mTvUserName.setText(buildNameText(loginInfo.getUname(), loginInfo.getSex(), 0));
            GlideImageLoader.showBlurImage(mIvBlur, loginInfo.getCover()
                    , R.drawable.user_center_default_cover);
            //未绑定手机号码提示
            mTvBingMobile.setVisibility(UserManager.getInstance().isMobileBound() || !MMKV.defaultMMKV().getBoolean("showBindMobileTip", true)
                    || !UserManager.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
            // The close button always mirrors the tip's visibility.
            rootView.findViewById(R.id.iv_close_bind).setVisibility(mTvBingMobile.getVisibility());
        } else {
            mIvUserPic.setImageResource(R.drawable.user_icon_def_200);
            mTvUserName.setText("登录/注册");
            mIvBlur.setImageResource(R.drawable.user_center_default_cover);
            mTvUserDesc.setText("");
            mTvBingMobile.setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_close_bind).setVisibility(View.GONE);
        }
    }

    /**
     * Each stat is a label, a line break, and then the number drawn white at double size.
     */
    private void updateStatCounts(int followCount, int fansCount, int priseCount) {
        TextAppearanceSpan statCountAppearance = new TextAppearanceSpan(Utils.getApp(), android.R.style.TextAppearance_WindowTitle);
        SpanStringBuilder follow = new SpanStringBuilder("关注\n")
                .appendWithSpans(String.valueOf(followCount),
                        new ForegroundColorSpan(Color.WHITE),
                        statCountAppearance,
                        new RelativeSizeSpan(2.0f));
        SpanStringBuilder fans = new SpanStringBuilder("粉丝\n")
                .appendWithSpans(String.valueOf(fansCount),
                        new ForegroundColorSpan(Color.WHITE),
                        statCountAppearance,
                        new RelativeSizeSpan(2.0f));
        SpanStringBuilder prise = new SpanStringBuilder("被赞\n")
                .appendWithSpans(String.valueOf(priseCount),
                        new ForegroundColorSpan(Color.WHITE),
                        statCountAppearance,
                        new RelativeSizeSpan(2.0f));
        mTvFocusCount.setText(follow);
        mTvFansCount.setText(fans);
        mTvPriseCount.setText(prise);
    }

    @OnClick({R.id.tv_focus_count, R.id.tv_prise_count, R.id.btn_message, R.id.tv_fans_count,
            R.id.iv_blur, R.id.btn_focus, R.id.iv_user_pic, R.id.iv_setting, R.id.tv_bing_mobile, R.id.iv_close_bind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_fans_count:
                // On the user's own page, a logged-out user has no id to list friends for, so they
                // are sent to login instead.
                if (isMine && UserManager.getInstance().isLoggedOut()) {
                    LoginActivity.start(getContext());
                    return;
                }
                postStartFullFragment(FriendListFragment.Companion.newInstance(FriendListFragment.TYPE_FOLLOWERS, userId, pageSource + "粉丝->"));
                break;
            case R.id.tv_focus_count:
                if (isMine && UserManager.getInstance().isLoggedOut()) {
                    LoginActivity.start(getContext());
                    return;
                }
                postStartFullFragment(FriendListFragment.Companion.newInstance(FriendListFragment.TYPE_FOLLOWING, userId, pageSource + "关注->"));
                break;
            case R.id.tv_prise_count:
                showPriseCountDialog();
                break;
            case R.id.iv_user_pic:
                if (isMine && UserManager.getInstance().isLoggedIn()) {
                    postStartFullFragment(EditProfileFragment.Companion.newInstance(false));
                } else if (isMine) {
                    LoginActivity.start(getContext());
                }
                break;
            case R.id.iv_blur:
                if (isMine && UserManager.getInstance().isLoggedIn()) {
                    openImagePicker();
                } else if (isMine) {
                    LoginActivity.start(getContext());
                }
                break;

            case R.id.btn_message:
                if (UserManager.getInstance().isLoggedIn()) {
                    postStartFullFragment(MessageFragment.FACTORY.newInstance());
                } else {
                    LoginActivity.start(getContext());
                }
                break;
            case R.id.btn_focus:
                // Following needs a session. Otherwise, the checked state decides between unfollow
                // and follow.
                if (UserManager.getInstance().isLoggedOut()) {
                    LoginActivity.start(activity);
                    return;
                }
                if (mIvFocus.isChecked()) {
                    presenter.unfollowUser(userId);
                } else {
                    presenter.followUser(userId);
                }
                break;
            case R.id.iv_setting:
                postStartFullFragment(SettingFragment.Factory.create());
                break;
            case R.id.tv_bing_mobile:
                postStartFullFragment(BindMobileFragment.Factory.newInstance());
                break;
            case R.id.iv_close_bind:
                mTvBingMobile.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                // Dismissing is persisted, so the tip stays hidden on later visits and logins.
                MMKV.defaultMMKV().putBoolean("showBindMobileTip", false);
                // The header height changes when the tip goes away, so the collapsing toolbar is
                // redrawn.
                mCollapsingToolbarLayout.invalidate();
                break;
            default:
                break;
        }
    }

    private void showPriseCountDialog() {
        // There is no dialog until user info has loaded, because the name and like count come from
        // it.
        if (userInfo == null) {
            return;
        }
        PriseCountDialog dialog = PriseCountDialog.Factory.newInstance(userInfo.getUname(), userInfo.getZan());
        dialog.showSafely(getFragmentManager());
    }

    private void openImagePicker() {
        if (!isMine) {
            return;
        }
        //选择并裁剪封面图片,结果在onActivityResult中处理
        PictureSelector.create(UserCenterFragment.this)
                .openGallery(PictureMimeType.ofImage())
                .a(R.style.picture_boom_style)
                .c(3)
                .b(1)
                .k(true)
                .i(true)
                .a(".png")
                .a(0.5f)
                .a(true)
                .h(true)
                .a(1, 1)
                .g(true)
                .j(false)
                .b(DensityUtils.dp2px(12))
                .d(false)
                .e(true)
                .f(true)
                .d(100)
                .c(false)
                .b(true)
                .l(false)
                .e(202);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no result data is ignored. Only request 202, the cover
        // picker, is handled, and its first selected item is uploaded.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 202) {  //封面
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            String localPath = localMedias.get(0).c();
            presenter.uploadHeadImage(localPath, false);
        }
    }

    /**
     * This overwrites the whole header from server data, including the follow button state. The
     * name is built with birth 0.
     */
    @Override
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        GlideImageLoader.showAvatarWithPlaceholder(mIvUserPic, this.userInfo.getImg(),
                R.drawable.user_icon_def_200);

        GlideImageLoader.showImageWithDrawable(mIvPendant, userInfo.getPendant(), 0, null);

        mTvUserDesc.setText(TextUtils.isEmpty(this.userInfo.getIntro()) ? getString(R.string.default_intro) : this.userInfo.getIntro());
        mTvUserName.setText(buildNameText(userInfo.getUname(), userInfo.getSex(), 0));

        updateStatCounts(userInfo.getFollow(), userInfo.getFans(), userInfo.getZan());

        mIvFocus.setChecked(userInfo.isFollowed());
        mIvFocus.setText(userInfo.isFollowed() ? "已关注" : "关注TA");

        GlideImageLoader.showBlurImage(mIvBlur, this.userInfo.getCover(),
                R.drawable.user_center_default_cover);
    }

    private CharSequence buildNameText(String name, int sex, long birth) {
        SpanStringBuilder builder = new SpanStringBuilder();
        builder.append(name);
        // A sex of 0 or less shows no icon. A sex of 1 shows the male icon and any other positive
        // value shows the female icon. The empty string carries the image span.
        if (sex > 0) {
            builder.append(" ").appendWithSpans("", new VerticalImageSpan(BoomApp.getInstance(), sex == 1 ? R.drawable.gender_male_icon : R.drawable.gender_female_icon, 2));
        }
        return builder;
    }

    @Override
    public void setTabIndex(int relationship) {
        EventBus.getDefault().post(new FocusChangeEvent(userId, relationship));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void focusChangeEvent(FocusChangeEvent focusChangeEvent) {
        if (TextUtils.equals(focusChangeEvent.getUid(), userId)) {
            // A supported relationship type counts as a follow and anything else as an unfollow.
            // The fan count is adjusted by one locally instead of being refetched, so it can drift
            // from the server until the next loadUserInfo.
            if (TypeUtils.isSupportedType(focusChangeEvent.getRelationship())) {
                //关注操作
                userInfo.setFans(userInfo.getFans() + 1);
                mIvFocus.setChecked(true);
                mIvFocus.setText("已关注");
            } else {
                //取关操作
                userInfo.setFans(userInfo.getFans() - 1);
                mIvFocus.setChecked(false);
                mIvFocus.setText("关注TA");
            }
            userInfo.setRelationship(focusChangeEvent.getRelationship());
            TextAppearanceSpan statCountAppearance = new TextAppearanceSpan(Utils.getApp(), android.R.style.TextAppearance_WindowTitle);
            SpanStringBuilder fans = new SpanStringBuilder("粉丝\n")
                    .appendWithSpans(String.valueOf(userInfo.getFans()),
                            new ForegroundColorSpan(Color.WHITE),
                            statCountAppearance,
                            new RelativeSizeSpan(2.0f));
            mTvFansCount.setText(fans);
        }

        // 如果修改的是本人的，刷新数据
        if (UserManager.getInstance().isCurrentUser(userId)) {
            presenter.loadUserInfo(userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditProfile(EditProfileEvent editProfileEvent) {
        if (!isMine) {
            return;
        }
        // Only the user's own page mirrors profile edits. The cached userInfo keeps only the new
        // name, which the likes dialog reads.
        LoginInfo loginInfo = UserManager.getInstance().getLoginInfo();
        if (userInfo != null) {
            userInfo.setUname(loginInfo.getUname());
        }
        GlideImageLoader.showAvatarWithPlaceholder(mIvUserPic, loginInfo.getImg(),
                R.drawable.user_icon_def_200);
        mTvUserDesc.setText(TextUtils.isEmpty(loginInfo.getIntro()) ? getString(R.string.default_intro) : loginInfo.getIntro());
        mTvUserName.setText(buildNameText(loginInfo.getUname(), loginInfo.getSex(), loginInfo.getBirth()));

        GlideImageLoader.showBlurImage(mIvBlur, loginInfo.getCover(),
                R.drawable.user_center_default_cover);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectVideo(CollectVideoEvent collectVideoEvent) {
        // Likes only count when they are on this user's content, and there must be loaded userInfo
        // to adjust. An isLike of 1 adds a like and any other value removes one.
        if (userInfo == null || !TextUtils.equals(userId, collectVideoEvent.getBean().getUid())) {
            return;
        }
        if (collectVideoEvent.getBean().getIsLike() == 1) {
            userInfo.setZan(userInfo.getZan() + 1);
        } else {
            userInfo.setZan(userInfo.getZan() - 1);
        }
        updateStatCounts(userInfo.getFollow(), userInfo.getFans(), userInfo.getZan());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindMobile(BindMobileEvent collectVideoEvent) {
        if (!isMine) {
            return;
        }
        mTvBingMobile.setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_close_bind).setVisibility(View.GONE);
    }

    @Override
    protected void onLogin() {
        super.onLogin();
        // This recomputes the tip and follow button for the new session, because the follow button
        // must hide when the viewed uid becomes the logged-in user.
        mTvBingMobile.setVisibility(UserManager.getInstance().isMobileBound() || !isMine ||
                !MMKV.defaultMMKV().getBoolean("showBindMobileTip", true) ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.iv_close_bind).setVisibility(mTvBingMobile.getVisibility());
        mIvFocus.setVisibility((isMine || TextUtils.equals(userId, UserManager.getInstance().getUid2())) ? View.GONE : View.VISIBLE);
        if (isMine) {
            LoginInfo loginInfo = UserManager.getInstance().getLoginInfo();
            // The user's own page switches to the newly logged-in uid through updateQuery, which
            // also updates the child pages.
            updateQuery(loginInfo.getUid(), loginInfo.getUname(), loginInfo.getImg(), loginInfo.getCover(), pageSource);
        } else {
            presenter.loadUserInfo(userId);
        }
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        if (isMine) {
            // Empty values move the user's own page to a blank user. userInfo is cleared so a
            // later login reloads it.
            updateQuery("", "", "", "", pageSource);
            mTvMessageBadge.setVisibility(View.GONE);
            updateHeader();
        }
        mIvFocus.setVisibility((isMine || TextUtils.equals(userId, UserManager.getInstance().getUid2())) ? View.GONE : View.VISIBLE);
        mIvFocus.setChecked(false);
        mIvFocus.setText("关注TA");
        userInfo = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebCallBackEvent(WebCallBackEvent webCallBackEvent) {
        if (TextUtils.equals(webCallBackEvent.getEventType(), "task_Finish") && isMine) {
            //刷新统计数据
            presenter.loadUserInfo(userId);
        }
    }

    //监听未读消息回调，如果有未读就在消息上小红点
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(MessageEvent event) {
        UnReadMessageResult unReadMessageResult = UnReadMessageManager.Companion.getUnReadResult();
        // The badge is shown only on the user's own page with a positive unread total. A null
        // result hides it.
        if (isMine && unReadMessageResult != null && unReadMessageResult.getTotal() > 0) {
            mTvMessageBadge.setVisibility(View.VISIBLE);
        } else {
            mTvMessageBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Observers are detached here, before the views go away, so callbacks do not reach unbound
        // views. An error from unregistering is only logged, so teardown still finishes.
        mAppBarLayout.removeOnOffsetChangedListener(offsetListener);
        presenter.showContentState();
        try {
            MessageCenter.unregisterObserver(MsgID.OBSERVER_APP, loginListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onFilterSelected(String cover) {
        // Only the cover changes, since the image argument is null. The event makes the user's own
        // page reload its header from the login info.
        UserManager.getInstance().updateImages(null, cover);
        ToastUtils.showShort("封面修改成功");
        EventBus.getDefault().post(new EditProfileEvent());
    }

    @Override
    protected String getPageName() {
        return "UserCenterFragment";
    }

    @Override
    public void onFilterChanged(String identify, String value, Long entryId, Integer pos) {

    }

    @Override
    public void onFilterCleared(String identify) {

    }

    @Override
    public void setEmptyVisibility(int visibility) {

    }

    @Override
    public void onEmptyCallback() {

    }

    @Override
    public void setMessageCount(int count) {

        // The music tab exists only on other users' pages, at index 0.
        if (mTabLayout == null || isMine) {
            return;
        }

        TabLayout.Tab tab = mTabLayout.getTabAt(0);
        if (tab != null) {
            android.widget.TextView textView = null;
            textView = (android.widget.TextView) tab.getCustomView().findViewById(R.id.tab_text);
            textView.setText(count == 0 ? "音乐" : "音乐 " + count);
        }
    }

    /**
     * The works tab is index 0 on the user's own page and index 1 on others. A count of 0 shows
     * the bare title.
     */
    @Override
    public void setWorksCount(int count) {

        if (mTabLayout == null) {
            return;
        }
        String name;
        TabLayout.Tab tab;
        if (isMine) {
            tab = mTabLayout.getTabAt(0);
            name = getTitles()[0];
        } else {
            tab = mTabLayout.getTabAt(1);
            name = getTitles()[1];
        }
        if (tab != null) {
            ((android.widget.TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(count == 0 ? name : name + " " + count);
        }
    }

    /**
     * The likes tab is index 1 on the user's own page and index 2 on others.
     */
    @Override
    public void setCollectCount(int count) {
        if (mTabLayout == null) {
            return;
        }
        String name;
        TabLayout.Tab tab;
        if (isMine) {
            tab = mTabLayout.getTabAt(1);
            name = getTitles()[1];
        } else {
            tab = mTabLayout.getTabAt(2);
            name = getTitles()[2];
        }
        if (tab != null) {
            ((android.widget.TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(count == 0 ? name : name + " " + count);
        }
    }

    @Override
    public void updateQuery(String uid, String uname, String img, String cover, String referrerPath) {
        // The referrer path is updated before the same-user check, because the replace needs the
        // previous userId, and so the trail is refreshed even when the user does not change.
        updateReferrerPath(uid, referrerPath);
        // The same uid returns early, so a repeated query never reloads the header or the child
        // pages.
        if (TextUtils.equals(this.userId, uid)) {
            return;
        }
        this.userId = uid;

        mIvFocus.setVisibility((isMine || TextUtils.equals(userId, UserManager.getInstance().getUid2())) ? View.GONE : View.VISIBLE);
        mTvUserName.setText(uname);
        GlideImageLoader.showAvatarWithPlaceholder(mIvUserPic, img,
                R.drawable.user_icon_def_200);
        mIvPendant.setImageResource(0);
        GlideImageLoader.showBlurImage(mIvBlur, cover,
                R.drawable.user_center_default_cover);
        updateStatCounts(0, 0, 0);
        presenter.loadUserInfo(userId);
        // Child pages are created lazily. If none exist yet, they will read the new userId when
        // setupViewPager builds them, so there is nothing to forward.
        if (fragmentMap.isEmpty()) {
            return;
        }
        for (int i = 0; i < getTitles().length; i++) {
            if (fragmentMap.containsKey(i)) {
                ((QueryUpdater) fragmentMap.get(i)).updateQuery(this.userId, uname, img, cover, pageSource);
            }
        }
    }


    private void updateReferrerPath(String userId, String referrerPath) {

        // A non-empty referrer path replaces the current trail before the id swap, so a new path
        // is rewritten against the old userId still held in this.userId.
        if (!TextUtils.isEmpty(referrerPath)) {
            pageSource = referrerPath;
        }

        // If the path already carries a bracketed id, only the previous id is swapped for the new
        // one, so the trail keeps one "[uid]主页->" segment instead of growing on each switch; a
        // path without brackets gets a fresh segment appended.
        if (pageSource.contains("[")) {
            pageSource = pageSource.replace("[" + this.userId + "]", "[" + userId + "]");
        } else {
            pageSource += "[" + userId + "]主页->";
        }

    }
}
