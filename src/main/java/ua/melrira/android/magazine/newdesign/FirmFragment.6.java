package ua.melrira.android.magazine.newdesign;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import ua.melrira.android.magazine.ExtScrollView;
import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

/**
 * Fragment showing one firm's card: title, rubrics, distance, address, opening hours, description,
 * action buttons, a calling panel and a street view area.
 */
public class FirmFragment extends SherlockFragment  {

    /**
     * Receives "enable" when the card is expanded back from the street view mode.
     */
    OnFirmFragmentActionListener mCallbackFirmFragmentAction = null;

    View v = null;

    private TextView textView_1 = null;
    private TextView textView_1_full = null;

    // flashing "loading" animations for the opening hours (c) and the firm description (c2)
    AnimationSet c = null;
    AnimationSet c2 = null;
    /**
     * Both are null until assigned. The listeners of c and c2 read them as primitives, where true
     * ends the flash loop.
     */
    Boolean animationCStop;
    Boolean animationC2Stop;

    LinearLayout rl_OpenHours = null;
    LinearLayout rl_AboutFirm = null;
    TextView tvOpenHours = null;
    TextView tvOpenHours2 = null;
    ImageView ivOpenHours_MoreImage = null;
    TextView tvOpenHours_More = null;
    private String openHours;

    /**
     * Because the field is static, one WebView reference is shared by every FirmFragment instance
     * and outlives any single one.
     */
    public static WebView webView_StreetView = null;

    ImageView ivFirmLogo = null;

    TextView tvDistance = null;
    TextView tvRubrics = null;
    TextView tvAboutFirm_More = null;
    ImageView ivAboutFirm_MoreImage = null;
    TextView tvAboutFirm = null;

    TextView tvAboutFirm2;
    ExtScrollView esvBodyAll = null;

    ImageView ivChatStatusImage = null;

    LinearLayout llAddress = null;
    TextView tv_Address = null;

    ImageView ivStreetView_Up = null;
    TextView btnShowStreetView = null;
    TextView tvStreetViewTitle = null;
    LinearLayout llStreetViewMenu = null;
    TextView tvStreetViewMenu_1 = null;
    TextView tvStreetViewMenu_2 = null;
    ImageView ivDivider_menu1 = null;
    ImageView ivDivider_menu2 = null;
    ImageView imageViewDivider_SV;

    TransparentPanelRelative dialog_layout_calling;
    LinearLayout ll_1_calling;
    TextView tv_1_calling;
    ImageView iv_1_calling;
    LinearLayout ll_2_calling;
    TextView tv_2_calling ;
    ImageView iv_2_calling;
    LinearLayout ll_3_calling ;
    TextView tv_3_calling;
    ImageView iv_3_calling;
    LinearLayout ll_4_calling;
    TextView tv_4_calling ;
    ImageView iv_4_calling;
    LinearLayout ll_5_calling;
    TextView tv_5_calling ;
    ImageView iv_5_calling;
    LinearLayout llHistory_calling;
    CheckBox cbHistory_calling;
    TextView tv_calling_close ;
    LinearLayout ll_Distance;
    LinearLayout ll_Rubrics;

    ImageView iv_Divider_0;
    ImageView iv_Divider_1;
    ImageView iv_Divider_2;
    ImageView iv_Divider_3;
    TextView tv_OpenHoursTitle ;
    TextView tv_AboutFirmTitle ;

    ImageView iv_Divider3h;
    ImageView iv_Divider3h_;
    ImageView iv_Divider4h;
    ImageView iv_Divider4h_;

    LinearLayout ll_Buttons_1;
    Drawable drawable_collapse = null;
    Drawable drawable_expand = null;
    LinearLayout llCall;
    LinearLayout llChat;
    LinearLayout llNavigate;
    LinearLayout llWWW;
    LinearLayout llShare;

    /**
     * Looks up every view of the firm card in vvv, resets them to the loading state, wires the
     * click handlers, starts the loading flashes and applies the colour theme. The fragment must
     * be attached to an activity, because getActivity() supplies the context for the animations
     * and resources.
     */
    private void initializeControls(View vvv) {

        // General part
        this.ivFirmLogo = (ImageView)vvv.findViewById(R.id.fragment_firmImageViewPicture);
        // This ensures no logo from an earlier call is shown while the view is reset.
        ivFirmLogo.setImageBitmap(null);

        this.textView_1 = (TextView)vvv.findViewById(R.id.fragment_firmTextViewTitle);
        this.textView_1_full = (TextView)vvv.findViewById(R.id.fragment_firmTextViewTitle_full);
        this.textView_1.setTextColor(Color.BLACK);
        this.tvRubrics = (TextView)vvv.findViewById(R.id.fragment_firmTextViewRubrics);
        this.tvDistance = (TextView)vvv.findViewById(R.id.fragment_firm_TextViewDistance);
        this.ivChatStatusImage = (ImageView)vvv.findViewById(R.id.fragment_firm_chatStatus);

        this.tvOpenHours = (TextView)vvv.findViewById(R.id.fragment_firmTextViewOpenHours);
        this.tvOpenHours2 = (TextView)vvv.findViewById(R.id.fragment_firmTextViewOpenHours2);
        this.tvOpenHours_More = (TextView)vvv.findViewById(R.id.fragment_firmTextViewOpenHours_More);
        this.ivOpenHours_MoreImage = (ImageView)vvv.findViewById(R.id.fragment_firm_OpenHours_MoreImage);
        this.tvAboutFirm = (TextView)vvv.findViewById(R.id.fragment_firmTextViewAboutFirm);
        this.tvAboutFirm_More = (TextView)vvv.findViewById(R.id.fragment_firmTextViewAboutFirm_More);
        this.ivAboutFirm_MoreImage = (ImageView)vvv.findViewById(R.id.fragment_firm_AboutFirm_MoreImage);
        this.tvAboutFirm2 = (TextView)vvv.findViewById(R.id.fragment_firmTextViewAboutFirm2);

        // The card starts in a loading state. Placeholder text shows in the first views of each
        // section, while the second text views and their "more" controls stay GONE.
        tvDistance.setText("");
        tvRubrics.setText("");
        tvOpenHours.setText("... информация загружается ...");
        tvOpenHours.setVisibility(View.VISIBLE);
        tvOpenHours2.setText("");
        tvOpenHours2.setVisibility(View.GONE);
        tvOpenHours_More.setVisibility(View.GONE);
        ivOpenHours_MoreImage.setVisibility(View.GONE);
        tvAboutFirm.setText("... информация загружается ...");
        tvAboutFirm.setVisibility(View.VISIBLE);
        tvAboutFirm2.setText("");
        tvAboutFirm2.setVisibility(View.GONE);
        tvAboutFirm_More.setVisibility(View.GONE);
        ivAboutFirm_MoreImage.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the space of the status icon, so the row does not shift
        // when it is shown.
        ivChatStatusImage.setVisibility(View.INVISIBLE);

        esvBodyAll = (ExtScrollView)vvv.findViewById(R.id.fragment_firmScrollViewScrollableBodyAll);

        this.llAddress = (LinearLayout)vvv.findViewById(R.id.LinearLayoutAddress);
        this.llAddress.setVisibility(View.VISIBLE);
        tv_Address = (TextView)vvv.findViewById(R.id.fragment_firm_TextViewAddress);
        tv_Address.setText("");

        this.textView_1.setVisibility(View.VISIBLE);
        this.textView_1_full.setVisibility(View.GONE);
        this.textView_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyLog.v("FirmFragment", " --- textView_1.onClick, getLineCount=" + ((TextView)v).getLineCount());
                // Only a title that wraps to two or more lines is swapped for the full version,
                // and a one-line title ignores the click. getLineCount is 0 before the first
                // layout, so taps before then are ignored too.
                if (((TextView)v).getLineCount() >= 2) {
                    ((TextView)v).setVisibility(View.GONE);
                    textView_1_full.setVisibility(View.VISIBLE);
                    v.postInvalidate();
                    textView_1_full.postInvalidate();
                }
            }
        });
        this.textView_1_full.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyLog.v("FirmFragment", " --- textView_1_full.onClick, getLineCount=" + ((TextView)v).getLineCount());
                ((TextView)v).setVisibility(View.GONE);
                textView_1.setVisibility(View.VISIBLE);
                v.postInvalidate();
                textView_1.postInvalidate();
            }
        });

        this.llStreetViewMenu = (LinearLayout)vvv.findViewById(R.id.linearLayoutStreetViewMenu);
        // The street view menu and its dividers start hidden.
        this.llStreetViewMenu.setVisibility(View.GONE);
        this.tvStreetViewTitle = (TextView)vvv.findViewById(R.id.textViewStreetViewTitle);
        this.btnShowStreetView = (TextView)vvv.findViewById(R.id.buttonShowStreetView);
        this.ivDivider_menu1 = (ImageView)vvv.findViewById(R.id.ImageViewDivider5h_menu1);
        this.ivDivider_menu1.setVisibility(View.GONE);
        this.ivDivider_menu2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider5h_menu2);
        this.ivDivider_menu2.setVisibility(View.GONE);

        this.llCall = (LinearLayout)vvv.findViewById(R.id.fragment_firm_callLayout);
        this.llChat = (LinearLayout)vvv.findViewById(R.id.fragment_firm_chatLayout);
        this.llNavigate = (LinearLayout)vvv.findViewById(R.id.fragment_firm_navigateLayout);
        this.llWWW = (LinearLayout)vvv.findViewById(R.id.fragment_firm_WWWLayout);
        this.llShare = (LinearLayout)vvv.findViewById(R.id.fragment_firm_shareLayout);

        // The cast requires R.anim.flash to have a set as its root element; a single animation
        // would throw ClassCastException. c and c2 are separate instances, so the two texts can
        // stop flashing independently.
        c = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.flash);
        // A repeat count of 0 makes every cycle fire onAnimationEnd, where the listeners decide
        // whether to run another cycle. A built-in repeat would bypass that check.
        c.setRepeatCount(0);
        c.setRepeatMode(Animation.RESTART);
        c2 = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.flash);
        c2.setRepeatCount(0);
        c2.setRepeatMode(Animation.RESTART);
        // This clears any flash still attached from an earlier call before c and c2 are started.
        tvOpenHours.clearAnimation();
        tvAboutFirm.clearAnimation();

        // restart the flash until loading is done, then show the opening hours
        c.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // animationCStop is a Boolean that starts null, so it must be assigned before the
                // first flash cycle of c ends. Unboxing a null here throws NullPointerException.
                if (!animationCStop) {
                    // The restart is posted to the view's message queue instead of being started
                    // inside the end callback, so the next cycle begins only after the current one
                    // has finished.
                    tvOpenHours.post(new Runnable() { public void run() {
                        tvOpenHours.startAnimation(c);    }
                    });
                }
                else {
                    // openHours is read only when the flash stops, so it must hold the final HTML
                    // before animationCStop becomes true.
                    tvOpenHours.post(new Runnable() { public void run() {
                        tvOpenHours.setText(Html.fromHtml(openHours));    }
                    });
                }
            }
        });
        c2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same rule applies to animationC2Stop and c2. Unlike c, stopping c2 only ends
                // the loop and leaves the text of tvAboutFirm as it is.
                if (!animationC2Stop) {
                    tvAboutFirm.post(new Runnable() { public void run() {
                        tvAboutFirm.startAnimation(c2);    }
                    });
                }
            }
        });
        tvOpenHours.startAnimation(c);
        tvAboutFirm.startAnimation(c2);
        MyLog.v("FF", "--- tvAboutFirm,  initializeControls() ... ");

        this.dialog_layout_calling = (TransparentPanelRelative)vvv.findViewById(R.id.dialog_layout_calling);
        this.ll_1_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout01_calling);
        this.tv_1_calling = (TextView)vvv.findViewById(R.id.TextView01_calling);
        this.iv_1_calling = (ImageView)vvv.findViewById(R.id.ImageView1_calling);
        this.ll_2_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout02_calling);
        this.tv_2_calling = (TextView)vvv.findViewById(R.id.TextView02_calling);
        this.iv_2_calling = (ImageView)vvv.findViewById(R.id.ImageView2_calling);
        this.ll_3_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout03_calling);
        this.tv_3_calling = (TextView)vvv.findViewById(R.id.TextView03_calling);
        this.iv_3_calling = (ImageView)vvv.findViewById(R.id.ImageView3_calling);
        this.ll_4_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout04_calling);
        this.tv_4_calling = (TextView)vvv.findViewById(R.id.TextView04_calling);
        this.iv_4_calling = (ImageView)vvv.findViewById(R.id.ImageView4_calling);
        this.ll_5_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayout05_calling);
        this.tv_5_calling = (TextView)vvv.findViewById(R.id.TextView05_calling);
        this.iv_5_calling = (ImageView)vvv.findViewById(R.id.ImageView5_calling);
        this.llHistory_calling = (LinearLayout)vvv.findViewById(R.id.LinearLayoutHistory_calling);
        this.cbHistory_calling = (CheckBox)vvv.findViewById(R.id.checkBoxHistory_calling);
        this.tv_calling_close = (TextView)vvv.findViewById(R.id.TextView_calling_close);
        this.imageViewDivider_SV = (ImageView)vvv.findViewById(R.id.ImageViewDivider1h_2_SV);

        this.ll_Buttons_1 = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutButtons);

        this.rl_OpenHours = (LinearLayout)vvv.findViewById(R.id.fragment_firmRelativeLayout2OpenHours);
        this.rl_AboutFirm = (LinearLayout)vvv.findViewById(R.id.fragment_firmRelativeLayout2AboutFirm);
        this.ll_Distance  = (LinearLayout)vvv.findViewById(R.id.LinearLayout01);
        this.ll_Rubrics  = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutGeneral2);
        this.iv_Divider_0 = (ImageView)vvv.findViewById(R.id.ImageViewDivider1h_before_buttons);
        this.iv_Divider_1 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2h_after_buttons);
        this.iv_Divider_2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h);
        this.iv_Divider_3 = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h_);

        this.tv_OpenHoursTitle = (TextView)vvv.findViewById(R.id.textViewOpenHours);
        this.tv_AboutFirmTitle = (TextView)vvv.findViewById(R.id.textViewAboutFirm);
        // These look up the same ids as iv_Divider_2 and iv_Divider_3, so each pair is one view
        // and always shares visibility.
        this.iv_Divider3h = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h);
        this.iv_Divider3h_ = (ImageView)vvv.findViewById(R.id.ImageViewDivider3h_);
        this.iv_Divider4h = (ImageView)vvv.findViewById(R.id.ImageViewDivider4h);
        this.iv_Divider4h_ = (ImageView)vvv.findViewById(R.id.ImageViewDivider4h_);


        // toggles between the full firm card and the collapsed street view mode
        this.ivStreetView_Up = (ImageView)vvv.findViewById(R.id.streetView_Up);
        this.ivStreetView_Up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The state is read from ll_Buttons_1 alone: visible means the full card is shown
                // and this click collapses it. Every view hidden here must be shown again in the
                // else branch, or it stays hidden after the next click.
                if (ll_Buttons_1.getVisibility() == View.VISIBLE) {
                    ivStreetView_Up.setImageDrawable(drawable_expand);
                    ivFirmLogo.setVisibility(View.GONE);
                    ll_Buttons_1.setVisibility(View.GONE);
                    rl_OpenHours.setVisibility(View.GONE);
                    rl_AboutFirm.setVisibility(View.GONE);
                    ll_Distance.setVisibility(View.GONE);
                    ll_Rubrics.setVisibility(View.GONE);
                    iv_Divider_1.setVisibility(View.GONE);
                    iv_Divider_2.setVisibility(View.GONE);
                    iv_Divider_3.setVisibility(View.GONE);
                    tv_OpenHoursTitle.setVisibility(View.GONE);
                    tv_AboutFirmTitle.setVisibility(View.GONE);
                    iv_Divider3h.setVisibility(View.GONE);
                    iv_Divider3h_.setVisibility(View.GONE);
                    iv_Divider4h.setVisibility(View.GONE);
                    iv_Divider4h_.setVisibility(View.GONE);
                }
                else {
                    ivStreetView_Up.setImageDrawable(drawable_collapse);
                    ivFirmLogo.setVisibility(View.VISIBLE);
                    ll_Buttons_1.setVisibility(View.VISIBLE);
                    rl_OpenHours.setVisibility(View.VISIBLE);
                    rl_AboutFirm.setVisibility(View.VISIBLE);
                    ll_Distance.setVisibility(View.VISIBLE);
                    ll_Rubrics.setVisibility(View.VISIBLE);
                    iv_Divider_1.setVisibility(View.VISIBLE);
                    iv_Divider_2.setVisibility(View.VISIBLE);
                    iv_Divider_3.setVisibility(View.VISIBLE);
                    tv_OpenHoursTitle.setVisibility(View.VISIBLE);
                    tv_AboutFirmTitle.setVisibility(View.VISIBLE);
                    iv_Divider3h.setVisibility(View.VISIBLE);
                    iv_Divider3h_.setVisibility(View.VISIBLE);
                    iv_Divider4h.setVisibility(View.VISIBLE);
                    iv_Divider4h_.setVisibility(View.VISIBLE);
                    // tvStreetViewMenu_1, tvStreetViewMenu_2, webView_StreetView and
                    // mCallbackFirmFragmentAction are not looked up in this method. They must be
                    // set before the card is expanded, or this branch throws NullPointerException.
                    tvStreetViewMenu_1.setText("Показать");
                    tvStreetViewMenu_2.setVisibility(View.GONE);
                    ivDivider_menu1.setVisibility(View.GONE);
                    webView_StreetView.setVisibility(View.GONE);

                    // Expanding also resets the street view menu to its closed state and notifies
                    // the callback. Collapsing leaves the menu and the callback untouched.
                    mCallbackFirmFragmentAction.onFirmFragmentAction("enable");
                    // Scrolling of the body is turned back on only when the scroll view was found.
                    if (esvBodyAll != null) {  esvBodyAll.setIsScrollable(true);  }
                }
            }
        });


        // These containers are used only for theme colours and are not kept in fields.
        LinearLayout ll1 = (LinearLayout)vvv.findViewById(R.id.firmFragmentLinearLayoutContent);
        RelativeLayout rl = (RelativeLayout)vvv.findViewById(R.id.adViewDisplay);
        LinearLayout ll = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutUnscrollable);
        LinearLayout ll2 = (LinearLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutImageAndButtons);
        FrameLayout fl = (FrameLayout)vvv.findViewById(R.id.fragment_firmLinearLayoutGeneral1);

        ImageView iv_divvert1 = (ImageView)vvv.findViewById(R.id.ImageViewDivider1);
        ImageView iv_divvert2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2);
        ImageView iv_divvert3 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2_1);

        ImageView iv_div2 = (ImageView)vvv.findViewById(R.id.ImageViewDivider1h_2);
        ImageView iv_div3 = (ImageView)vvv.findViewById(R.id.ImageViewDivider2h_2);

        // apply theme
        if (MyApp.mTheme == 1) {
            ll1.setBackgroundColor(Color.argb(255, 242, 242, 242));
            rl.setBackgroundColor(Color.argb(255, 242, 242, 242));
            ll.setBackgroundColor(Color.argb(255, 242, 242, 242));
            ll2.setBackgroundColor(Color.argb(255, 242, 242, 242));
            fl.setBackgroundColor(Color.argb(255, 242, 242, 242));

            tv_Address.setTextColor(Color.argb(255, 0, 0, 0));
            textView_1_full.setTextColor(Color.BLACK);
            textView_1.setTextColor(Color.BLACK);
            tvOpenHours.setTextColor(Color.BLACK);
            tvOpenHours2.setTextColor(Color.BLACK);
            tvOpenHours_More.setTextColor(Color.BLACK);
            tvAboutFirm.setTextColor(Color.BLACK);
            tvAboutFirm_More.setTextColor(Color.BLACK);
            tvAboutFirm2.setTextColor(Color.BLACK);

            // Since 51 is 0x33, the opening hours title is the dark grey 0xFF333333, while the
            // description title stays pure black.
            tv_OpenHoursTitle.setTextColor(Color.argb(255, 51, 51, 51));
            tv_AboutFirmTitle.setTextColor(Color.BLACK);

            TextView tv = (TextView)vvv.findViewById(R.id.streetViewMenu_3);
            tv.setTextColor(Color.BLACK);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_callLegend);
            ImageView iv = (ImageView)vvv.findViewById(R.id.fragment_firm_callImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.device_access_call);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_chatLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_chatImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.social_chat);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_navigateLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_navigateImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.location_directions_);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_wwwLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_wwwImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.location_web_site);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_shareLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_shareImage);
            tv.setTextColor(Color.BLACK);  iv.setImageResource(R.drawable.social_share);

            ivAboutFirm_MoreImage.setImageResource(R.drawable.navigation_expand);
            ivOpenHours_MoreImage.setImageResource(R.drawable.navigation_expand);

            iv_Divider_0.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_Divider_1.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_div2.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_div3.setBackgroundResource(R.drawable.divider_horizontal_1_1);
            iv_divvert1.setBackgroundResource(R.drawable.divider_vertical_1_1);
            iv_divvert2.setBackgroundResource(R.drawable.divider_vertical_1_1);
            iv_divvert3.setBackgroundResource(R.drawable.divider_vertical_1_1);
            imageViewDivider_SV.setBackgroundResource(R.drawable.divider_horizontal_1_1);
        }
        else {
            // The background is opaque black, 0xFF000000, so the text below is switched to white
            // to stay readable.
            ll1.setBackgroundColor(Color.argb(255, 0, 0, 0));
            rl.setBackgroundColor(Color.argb(255, 0, 0, 0));
            ll.setBackgroundColor(Color.argb(255, 0, 0, 0));
            ll2.setBackgroundColor(Color.argb(255, 0, 0, 0));
            fl.setBackgroundColor(Color.argb(255, 0, 0, 0));

            tv_Address.setTextColor(Color.argb(255, 255, 255, 255));
            textView_1_full.setTextColor(Color.WHITE);
            textView_1.setTextColor(Color.WHITE);
            tvOpenHours.setTextColor(Color.WHITE);
            tvOpenHours2.setTextColor(Color.WHITE);
            tvOpenHours_More.setTextColor(Color.WHITE);
            tvAboutFirm.setTextColor(Color.WHITE);
            tvAboutFirm_More.setTextColor(Color.WHITE);
            tvAboutFirm2.setTextColor(Color.WHITE);

            // Since 204 is 0xCC, the section titles get 0xFFCCCCCC, a grey dimmer than the white
            // body text.
            tv_OpenHoursTitle.setTextColor(Color.argb(255, 204, 204, 204));
            tv_AboutFirmTitle.setTextColor(Color.argb(255, 204, 204, 204));

            TextView tv = (TextView)vvv.findViewById(R.id.streetViewMenu_3);
            tv.setTextColor(Color.WHITE);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_callLegend);
            ImageView iv = (ImageView)vvv.findViewById(R.id.fragment_firm_callImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.device_access_call_dark);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_chatLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_chatImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.social_chat_dark);

            tv = (TextView)vvv.findViewById(R.id.fragment_firm_navigateLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_navigateImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.location_directions_dark);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_wwwLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_wwwImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.location_web_site_dark);
            tv = (TextView)vvv.findViewById(R.id.fragment_firm_shareLegend);
            iv = (ImageView)vvv.findViewById(R.id.fragment_firm_shareImage);
            tv.setTextColor(Color.WHITE);  iv.setImageResource(R.drawable.social_share_dark);

            ivAboutFirm_MoreImage.setImageResource(R.drawable.navigation_expand_dark);
            ivOpenHours_MoreImage.setImageResource(R.drawable.navigation_expand_dark);

            iv_Divider_0.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_Divider_1.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);

            iv_Divider_0.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_Divider_1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.divider_horizontal_1_1_dark2));
            iv_div2.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_div3.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
            iv_divvert1.setBackgroundResource(R.drawable.divider_vertical_1_1_dark2);
            iv_divvert2.setBackgroundResource(R.drawable.divider_vertical_1_1_dark2);
            iv_divvert3.setBackgroundResource(R.drawable.divider_vertical_1_1_dark2);
            imageViewDivider_SV.setBackgroundResource(R.drawable.divider_horizontal_1_1_dark2);
        }
    }
}
