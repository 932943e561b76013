/*
 * Binds a list of Acticle rows to two kinds of list item: full article cards (view type 0) and ad
 * rows (view type 1, chosen when an item's Dflag is true). getView inflates or reuses a view,
 * keeps its holder in the view's tag, and then fills it with ActicleDate, ActicleDate2 or
 * dHoldDate. The adapter is also the callback target for each card's actions: editing a comment,
 * favoriting, liking, sharing, tapping the avatar or title, and recording. Those handlers change
 * the Acticle in place, start FavoriteTask or PostCommantTask, update the shared FavoriteMap and
 * GoodsMap, and call the AdapterListener to save state or open screens. The context must be an
 * Activity that also implements PostCommantTask.PostCommantCallBack, because several methods cast
 * it to both.
 */
package com.dalrotia.xiaotanle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beyondapp.AdType;
import com.beyondapp.Data;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.FavoriteTask;
import com.dalrotia.xiaotanle.Task.PostCommantTask;
import com.dalrotia.xiaotanle.animation.ZbAnimation;
import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.enty.RecordSubmit;
import com.dalrotia.xiaotanle.enty.UserLogin;
import com.dalrotia.xiaotanle.listener.AdapterListener;
import com.dalrotia.xiaotanle.listener.HoldListener;
import com.dalrotia.xiaotanle.listener.RecordListener;
import com.dalrotia.xiaotanle.login.UmengShare;
import com.dalrotia.xiaotanle.util.Util;
import com.dalrotia.xiaotanle.util.Utility;
import com.dalrotia.xiaotanle.viewhold.Hold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Implements the callbacks that Hold, the share helper, FavoriteTask and the record flow call back
 * into, so every card action comes back here.
 */
public class mainListViewAdapater extends BaseAdapter implements View.OnClickListener, HoldListener, UmengShare.shareCallBack, FavoriteTask.Favoritelisetener, RecordListener {
    /**
     * ListView uses view type ids as indexes into its recycle pools, so both values must stay in
     * the range 0 to getViewTypeCount() - 1.
     */
    private final int typeDianle = 1;
    private final int typeActivle = 0;
    private ArrayList<Acticle> acticle;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    private Context context;
    /**
     * When true, rows are bound as full cards by ActicleDate. When false, they are bound as plain
     * comment rows by ActicleDate2. The negated value is also passed to HoldInit.
     */
    private boolean flag_comple;
    private ZbAnimation.AnimateFirstDisplayListener animateFirstDisplayListener;
    private AdapterListener adapterListener;
    private Drawable drawableFavoriteFlase, drawableFavoriteTrue;
    private Boolean flag = false;
    /**
     * Target card width in pixels: the display width minus Utility.dip2px(context, 42). It stays 0
     * when the constructor got a null context. ActicleDate recomputes it if it is below 20.
     */
    private int with;
    /**
     * Keyed by ArticleId. Only the presence of a key is checked; the Boolean value is never read.
     * The caller passes in these maps, and GoodPostion and FavoritePostion add or remove keys, so
     * the caller sees the changes.
     */
    private Map<String, Boolean> GoodsMap;
    private Map<String, Boolean> FavoriteMap;
    /**
     * Chooses which Acticle fields ActicleDate uses for the title, the name and the head image.
     */
    private boolean FlagBiaoTi = false;

    /**
     * Leaves the list, image loader, maps and context null, so getCount returns 0 until a full
     * setup exists.
     */
    public mainListViewAdapater(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public mainListViewAdapater(AdapterListener adapterListener, Boolean flag) {
        this.adapterListener = adapterListener;
        this.flag = flag;
    }

    public void setFlagBiaoTi(boolean flagBiaoTi) {
        FlagBiaoTi = flagBiaoTi;
    }

    /**
     * The full constructor. context must be an Activity because of the cast below. A null context
     * skips loading the drawables and computing the width, which leaves with at 0.
     */
    public mainListViewAdapater(AdapterListener adapterListener, ArrayList<Acticle> acticle,
                                DisplayImageOptions options,
                                DisplayImageOptions options2,
                                ImageLoader imageLoader,
                                ZbAnimation.AnimateFirstDisplayListener animateFirstDisplayListener, boolean flag_comple, Context context, Map<String, Boolean> FavoriteMap, Map<String, Boolean> Goodsmap) {
        this.adapterListener = adapterListener;
        this.acticle = acticle;
        this.options = options;
        this.options2 = options2;
        this.imageLoader = imageLoader;
        this.animateFirstDisplayListener = animateFirstDisplayListener;
        this.flag_comple = flag_comple;
        this.context = context;
        this.FavoriteMap = FavoriteMap;
        this.GoodsMap = Goodsmap;
        if (context != null) {
            drawableFavoriteFlase = context.getResources().getDrawable(R.drawable.zb_shoucang_card);
            drawableFavoriteTrue = context.getResources().getDrawable(R.drawable.zb_shoucang_card_true);
            with = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 42);
        }
    }

    @Override
    public int getCount() {

        return listcount();
    }

    /**
     * Null-safe: a null list and an empty list both give 0 rows.
     */
    private int listcount() {
        return acticle != null && acticle.size() > 0 ? acticle.size() : 0;
    }

    @Override
    public Acticle getItem(int position) {
        // There is no bounds check. ListView only asks for positions below getCount().
        return acticle.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Dflag true gives the ad row layout; any other item gets the card layout. The item must
        // exist, because this reads the list directly.
        return acticle.get(position).Dflag ? typeDianle : typeActivle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold.ViewHold hold = null;
        DHold dhold = null;
        View v = convertView;
        int type = getItemViewType(position);

        // A new view is inflated for its type, and its holder is stored as the tag. A recycled
        // view reuses its tag. ListView only hands back a convertView of the same view type, so
        // the cast below matches the layout.
        if (convertView == null) {
            switch (type) {
                case typeActivle:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_adapter_view, parent, false);
                    Hold holder = new Hold(parent.getContext());
                    // Passes this adapter twice, as the listeners for the holder's actions. The
                    // context is cast to the comment-post callback, which fails unless the
                    // Activity implements it.
                    hold = holder.HoldInit(v, !flag_comple, adapterListener, false, this, this, (PostCommantTask.PostCommantCallBack) this.context);
                    v.setTag(hold);
                    break;
                case typeDianle:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dianle, parent, false);
                    dhold = new DHold();
                    dhold.headtext = (TextView) v.findViewById(R.id.dianle_head_name);
                    dhold.headimage = (ImageView) v.findViewById(R.id.dianle_image_head);
                    dhold.contentimage = (ImageView) v.findViewById(R.id.dianle_crop_image);
                    dhold.contenttext = (TextView) v.findViewById(R.id.dianle_content);
                    dhold.layout = (LinearLayout) v.findViewById(R.id.dianle_layout);
                    dhold.time = (TextView) v.findViewById(R.id.dianle_head_time);
                    // Ad row taps go to onClick, which reads the UserNick that dHoldDate stores in
                    // this layout's tag.
                    dhold.layout.setOnClickListener(this);
                    v.setTag(dhold);
                    break;
            }
        } else {
            if (type == typeActivle) {
                hold = (Hold.ViewHold) convertView.getTag();
            } else {
                dhold = (DHold) convertView.getTag();
            }

        }

        switch (type) {
            case typeActivle:
                if (acticle != null && flag_comple) {
                    ActicleDate(hold, position, parent);
                } else {
                    ActicleDate2(hold, position);
                }

                break;
            case typeDianle:
                dHoldDate(dhold, v, position, parent);
                break;
        }
        return v;
    }

    /**
     * Fills an ad row with its title, nick, head image and content image. The row tag keeps the
     * nick for the download call in onClick.
     */
    private void dHoldDate(DHold dhHold, View v, int postion, ViewGroup viewGroup) {//初始化点了
        dhHold.contenttext.setText(acticle.get(postion).Title);
        dhHold.headtext.setText(acticle.get(postion).UserNick);
        imageLoader.displayImage(acticle.get(postion).UserImage, dhHold.headimage, options2);
        imageLoader.displayImage(acticle.get(postion).SubjectPic, dhHold.contentimage, options2);
        // the ad item shows the time of the item before it, when there is one with a time
        if (postion > 0 && acticle.get(postion - 1).ModifiDate != null)
            dhHold.time.setText(Util.paresDateStringCard(Long.valueOf(acticle.get(postion - 1).ModifiDate)));
        dhHold.layout.setTag(acticle.get(postion).UserNick);
    }

    /**
     * Binds the simpler comment row. It hides the share, like, favorite and comment-count views.
     * The image_head tag is set twice; the position set at the end is the value that remains.
     */
    private void ActicleDate2(Hold.ViewHold hold, int postion) {
        hold.texView_title.setText("  " + acticle.get(postion).Comment);
        hold.image_head.setTag(acticle.get(postion));
        imageLoader.displayImage(acticle.get(postion).UserIcon, hold.image_head, options);
        hold.share_layout.setVisibility(View.GONE);
        // Pubtime must be a numeric string when present, or Long.valueOf throws
        // NumberFormatException. A null Pubtime leaves the time text as the recycled view had it.
        if (acticle.get(postion).Pubtime != null) {
            hold.texView_Time.setText("更新于" + Util.paresDateStringCard(Long.valueOf(acticle.get(postion).Pubtime)));
        }
        // A null or empty nick falls back to a fixed prefix plus the ArticleId, so guest rows
        // still get a distinct name.
        if (acticle.get(postion).UserNick != null && !acticle.get(postion).UserNick.equals("")) {
            hold.texView_name.setText(acticle.get(postion).UserNick);
        } else {
            hold.texView_name.setText("笑瘫了游客" + acticle.get(postion).ArticleId);
        }
        hold.texView_zan.setVisibility(View.GONE);
        hold.Favorite.setVisibility(View.GONE);
        hold.CardCommantCount.setVisibility(View.GONE);
        hold.image_head.setTag(postion);
    }

    /**
     * Sets a level icon on the right of the name from the item's Point. The bands are ≤100, ≤500,
     * ≤1500, ≤3000, ≤5000, ≤10000 and >10000, giving icons lv1 to lv7. For example, Point 1200
     * fails ≤100 and ≤500 and matches ≤1500, which gives icon_lv3. A null Point, or a position
     * beyond the list, leaves the drawable unchanged.
     */
    public void initLV(int postion, TextView texView_name) {
        if (acticle != null && acticle.size() > postion) {
            if (acticle.get(postion).Point != null && acticle.get(postion).Point <= 100) {
                texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv1, 0);
            } else if (acticle.get(postion).Point != null && acticle.get(postion).Point <= 500) {
                texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv2, 0);
            } else if (acticle.get(postion).Point != null && acticle.get(postion).Point <= 1500) {
                texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv3, 0);
            } else if (acticle.get(postion).Point != null && acticle.get(postion).Point <= 3000) {
                texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv4, 0);
            } else if (acticle.get(postion).Point != null && acticle.get(postion).Point <= 5000) {
                texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv5, 0);
            } else if (acticle.get(postion).Point != null && acticle.get(postion).Point <= 10000) {
                texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv6, 0);
            } else if (acticle.get(postion).Point != null && acticle.get(postion).Point > 10000) {
                texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lv7, 0);
            }
        }
    }

    /**
     * Binds a full article card: its name, title and avatar, the scaled image size, the favorite
     * and like state, share data, the time, the audit badge and the voice or text content. It also
     * stores the row position in the tags of the clickable views, which the callbacks below read
     * back.
     */
    private void ActicleDate(Hold.ViewHold hold, int postion, ViewGroup parent) {
        hold.card_crop_layout.setVisibility(View.VISIBLE);
        hold.btn_comant.setTag(postion);
        // UserId must be numeric when present. A null, empty or "0" UserId marks a guest, who gets
        // no level icon.
        if (acticle.get(postion).UserId != null && !acticle.get(postion).UserId.equals("") && Integer.valueOf(acticle.get(postion).UserId) != 0) {
            initLV(postion, hold.texView_name);
        } else {
            hold.texView_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // With FlagBiaoTi false, the title comes from Title and the name from UserName. The avatar
        // comes from UserImage, or else from UserIcon. A URL of 5 characters or fewer counts as
        // absent, and then no image load is started.
        if (!FlagBiaoTi) {
            hold.texView_title.setText(acticle.get(postion).Title);
            if (acticle.get(postion).UserName != null && !acticle.get(postion).UserName.equals("")) {
                hold.texView_name.setText(acticle.get(postion).UserName);
            } else {
                hold.texView_name.setText("爆笑友" + acticle.get(postion).ArticleId);
            }
            if (acticle.get(postion).UserImage != null && acticle.get(postion).UserImage.length() > 5) {
                imageLoader.displayImage(acticle.get(postion).UserImage, hold.image_head, options);
            } else if (acticle.get(postion).UserIcon != null && acticle.get(postion).UserIcon.length() > 5) {
                imageLoader.displayImage(acticle.get(postion).UserIcon, hold.image_head, options);
            }
        } else {
            // With FlagBiaoTi true, the name comes from UserNick and the title from Comment, and
            // the avatar always loads from UserIcon.
            if (acticle.get(postion).UserNick != null && !acticle.get(postion).UserNick.equals("")) {
                hold.texView_name.setText(acticle.get(postion).UserNick);
            } else {
                hold.texView_name.setText("爆笑友" + acticle.get(postion).ArticleId);
            }
            hold.texView_title.setText(acticle.get(postion).Comment);
            imageLoader.displayImage(acticle.get(postion).UserIcon, hold.image_head, options);
        }

        hold.image_head.setTag(postion);
        hold.image_big.setTag(acticle.get(postion));
        // scale the image once to the available width, keeping its aspect ratio
        if (!acticle.get(postion).GifFlag && acticle.get(postion).GifWidth != (with)) {
            acticle.get(postion).GifFlag = true;
            if (with < 20) {
                with = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(context, 42);
            }
            if (acticle.get(postion).GifHeight != null && acticle.get(postion).GifHeight != 0) {
                // Keeps the aspect ratio with integer division. For example, with 954 and a stored
                // 480x360 gives a height of 954*360/480 = 715 (715.5 truncated) and a width of
                // 954. GifWidth must be non-zero here.
                int heiht = ((with) * acticle.get(postion).GifHeight) / acticle.get(postion).GifWidth;
                acticle.get(postion).GifWidth = (with);
                acticle.get(postion).GifHeight = heiht;
            }

        }
        // GifHeight and GifWidth must be non-null here, because they are unboxed into int layout
        // params. The static image and the GIF view get the same box, so one can replace the other
        // without a layout jump.
        hold.image_big.getLayoutParams().height = acticle.get(postion).GifHeight;
        hold.image_big.getLayoutParams().width = acticle.get(postion).GifWidth;
        hold.imageNext.getLayoutParams().width = acticle.get(postion).GifWidth;
        hold.imageNext.getLayoutParams().height = acticle.get(postion).GifHeight;
        imageLoader.displayImage(acticle.get(postion).SubjectPic, hold.image_big, options2);
        // The favorite icon follows the map, not the view, so a recycled view always shows this
        // item's state.
        if (FavoriteMap.containsKey(acticle.get(postion).ArticleId)) {
            hold.Favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card_true, 0, 0, 0);
        } else {
            hold.Favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card, 0, 0, 0);
        }

        // A liked item makes the like view non-clickable. GoodPostion does not check the map
        // itself, so this is what blocks a second like from this row.
        if (GoodsMap.containsKey(acticle.get(postion).ArticleId)) {
            hold.texView_zan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_zan_card_true, 0, 0, 0);
            hold.texView_zan.setClickable(false);
        } else {
            hold.texView_zan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_zan_card, 0, 0, 0);
            hold.texView_zan.setClickable(true);
        }

        // The share handler reads this map back from the share_layout tag. It holds the image URL,
        // the share text, the position as a string and the article id.
        Map<String, String> mapshare = new HashMap<>();
        mapshare.put("Url", acticle.get(postion).SubjectPic);
        mapshare.put("share", acticle.get(postion).Title);
        mapshare.put("postion", String.valueOf(postion));
        mapshare.put("id", acticle.get(postion).ArticleId);
        // The time comes from CommenTime first, then ModifiDate, then FavoriteTime. Each must be a
        // numeric millisecond string. If all three are null, the recycled text stays.
        if (acticle.get(postion).CommenTime != null) {
            hold.texView_Time.setText("更新于" + Util.paresDateStringCard(Long.valueOf(acticle.get(postion).CommenTime)));
        } else if (acticle.get(postion).ModifiDate != null) {
            hold.texView_Time.setText("更新于" + Util.paresDateStringCard(Long.valueOf(acticle.get(postion).ModifiDate)));
        } else if (acticle.get(postion).FavoriteTime != null) {
            hold.texView_Time.setText("更新于" + Util.paresDateStringCard(Long.valueOf(acticle.get(postion).FavoriteTime)));
        }
        hold.acticle.setTag(postion);
        hold.image_brush.setTag(acticle.get(postion).SubjectPic);
        // Comments is shown as-is, followed by a resource suffix. EditextPostiron and
        // RecordSubmitCallBack later parse it as an integer.
        hold.CardCommantCount.setText(acticle.get(postion).Comments + context.getResources().getString(R.string.zb_commants_title));
        hold.card_edit_layout.setVisibility(View.GONE);
        hold.card_brush_layout_ani.setVisibility(View.VISIBLE);
        hold.share_layout.setTag(mapshare);
        hold.imView_paly.setTag(acticle.get(postion).GifUrl);
        // A recycled card may still hold an animated drawable from another row. It is stopped and
        // recycled before the GIF view is hidden. Any drawable found here must be a GifDrawable,
        // or the cast throws ClassCastException.
        if (hold.imageNext.getDrawable() != null) {
            GifDrawable drawable = (GifDrawable) hold.imageNext.getDrawable();

            drawable.stop();
            drawable.recycle();
        }
        // Any non-null IsAudit shows the badge. The values 1, 2 and 3 each select their own image.
        if (acticle.get(postion).IsAudit != null) {
            hold.image_shenhe.setVisibility(View.VISIBLE);
            if (acticle.get(postion).IsAudit == 1) {
                hold.image_shenhe.setImageResource(R.drawable.zb_shenhezhong);
            } else if (acticle.get(postion).IsAudit == 2) {
                hold.image_shenhe.setImageResource(R.drawable.zb_yitongguo);
            } else if (acticle.get(postion).IsAudit == 3) {
                hold.image_shenhe.setImageResource(R.drawable.zb_weitongguo);
            }

        } else {
            hold.image_shenhe.setVisibility(View.GONE);
        }

        // The GIF view and the diandian control start hidden. Their tags keep the GIF URL for when
        // playback is triggered.
        hold.imageNext.setVisibility(View.INVISIBLE);
        hold.diandian.setTag(acticle.get(postion).GifUrl);
        hold.diandian.setVisibility(View.GONE);
        hold.Favorite.setTag(postion);
        hold.texView_zan.setText(acticle.get(postion).Goods);
        hold.share_layout.setText(acticle.get(postion).Shares);
        hold.texView_zan.setTag(postion);
        hold.texView_title.setTag(postion);
        hold.btn_record_comant.setTag(postion);
        hold.sound_progress.setTag(acticle.get(postion).Recording);
        // A Recording longer than 5 characters turns the card into a voice card. The duration is
        // shown with a trailing apostrophe, so Time 12 shows as 12', and the text title is hidden.
        if (acticle.get(postion).Recording != null && acticle.get(postion).Recording.length() > 5) {
            hold.texView_sound.setText(acticle.get(postion).Time + "'");
            hold.texView_title.setVisibility(View.GONE);
            hold.texView_sound.setVisibility(View.VISIBLE);
            hold.sound_progress.setVisibility(View.GONE);
        } else {
            hold.sound_progress.setVisibility(View.GONE);
            hold.texView_title.setVisibility(View.VISIBLE);
            hold.texView_sound.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dianle_layout:
                Data.download(v.getContext(), (String) v.getTag(), AdType.NATIVEADLIST);
                break;
        }
    }

    @Override
    public void EditextPostiron(int positon, String title, View card) {
        acticle.get(positon).Title = title;
        PostCommantTask post = new PostCommantTask();
        post.setPostCommantCallBack((PostCommantTask.PostCommantCallBack) this.context);
        post.setContext(card.getContext());
        acticle.get(positon).Recording = "";
        post.execute(acticle.get(positon).ArticleId, title, UserLogin.getUserLogin((Activity) context).UserId);
        ImageView vhead = (ImageView) card.findViewById(R.id.card_image_head);
        TextView tview = (TextView) card.findViewById(R.id.card_head_name);
        card.findViewById(R.id.card_title).setVisibility(View.VISIBLE);
        card.findViewById(R.id.card_sound).setVisibility(View.GONE);
        TextView tcview = (TextView) card.findViewById(R.id.card_commant_count);
        TextView ttime = (TextView) card.findViewById(R.id.card_head_time);
        int count = Integer.valueOf(acticle.get(positon).Comments) + 1;
        tcview.setText(count + context.getResources().getString(R.string.zb_commants_title));
        acticle.get(positon).ModifiDate = String.valueOf(System.currentTimeMillis());
        ttime.setText("更新于" + Util.paresDateStringCard(Long.valueOf(acticle.get(positon).ModifiDate)));
        // A logged-in poster's nick, icon, id and Point are copied into the item so that a rebind
        // shows them as the author. A guest's UserId is set to null, which hides the level icon
        // and makes avatar taps show the guest toast.
        if (UserLogin.isLogin((Activity) this.context)) {
            UserLogin user = UserLogin.getUserLogin((Activity) this.context);
            imageLoader.displayImage(user.UserIcon, vhead, options);
            acticle.get(positon).Point = Integer.valueOf(user.Point);
            tview.setText(user.UserNick);
            initLV(positon, tview);

            acticle.get(positon).Comments = String.valueOf(count);
            acticle.get(positon).UserNick = user.UserNick.toString();
            acticle.get(positon).UserImage = user.UserIcon.toString();
            acticle.get(positon).UserIcon = user.UserIcon.toString();
            acticle.get(positon).UserName = user.UserNick.toString();
            acticle.get(positon).UserId = user.UserId.toString();
        } else {
            acticle.get(positon).Point = null;
            acticle.get(positon).Comments = String.valueOf(count);
            acticle.get(positon).UserNick = "爆笑友";
            acticle.get(positon).UserName = "爆笑友";
            tview.setText(acticle.get(positon).UserNick);
            tview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            acticle.get(positon).UserImage = "";
            acticle.get(positon).UserIcon = "";
            acticle.get(positon).UserId = null;
            imageLoader.displayImage("", vhead, options);
        }
    }

    @Override
    public void FavoritePostion(int positon, View v) {//收藏
        if (FavoriteMap.containsKey(acticle.get(positon).ArticleId)) {
            Toast.makeText(v.getContext(), "取消成功", Toast.LENGTH_LONG).show();
            FavoriteTask task = new FavoriteTask(this);
            task.execute("cancel_favorite", acticle.get(positon).ArticleId, UserLogin.getUserLogin((Activity) this.context).UserId);
            ((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card, 0, 0, 0);
            adapterListener.DbDeleteFa(acticle.get(positon).ArticleId);
            FavoriteMap.remove(acticle.get(positon).ArticleId);
        } else {
            Toast.makeText(v.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
            FavoriteTask task = new FavoriteTask(this);
            task.execute("favorite", acticle.get(positon).ArticleId, UserLogin.getUserLogin((Activity) this.context).UserId);
            ((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_shoucang_card_true, 0, 0, 0);
            adapterListener.dbSave(acticle.get(positon).ArticleId);
            FavoriteMap.put(acticle.get(positon).ArticleId, true);
        }

    }

    @Override
    public void GoodPostion(int postion, View v) {//赞
        FavoriteTask task = new FavoriteTask(this);
        task.execute("good", acticle.get(postion).ArticleId, UserLogin.getUserLogin((Activity) this.context).UserId);
        int count = Integer.valueOf(acticle.get(postion).Goods) + 1;
        Toast.makeText(v.getContext(), "成功了，你是第" + count + "个点赞的笑友", Toast.LENGTH_LONG).show();
        acticle.get(postion).Goods = String.valueOf(count);
        ((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.zb_zan_card_true, 0, 0, 0);
        v.setClickable(false);
        ((TextView) v).setText(acticle.get(postion).Goods);
        adapterListener.dbSaveGood(acticle.get(postion).ArticleId);
        GoodsMap.put(acticle.get(postion).ArticleId, true);
    }

    @Override
    public void SharesPostion(int postion, View v) {


    }

    @Override
    public void Userpostion(int postion) {//头像点击跳转
        if (acticle.get(postion).UserId == null || acticle.get(postion).UserId.equals("") || acticle.get(postion).UserId.equals("0")) {
            Toast.makeText(context, "游客没有个人信息", Toast.LENGTH_LONG).show();
            return;
        }
        // If any of the three fields is set, UserIcon is copied into UserImage and UserName into
        // UserNick, so the profile screen reads a single set of fields.
        if (acticle.get(postion).UserIcon != null ||
                acticle.get(postion).UserNick != null ||
                acticle.get(postion).Comment != null) {
            acticle.get(postion).UserImage = acticle.get(postion).UserIcon;
            acticle.get(postion).UserNick = acticle.get(postion).UserName;
        }
        // CallActicle decides whether to continue. Screen 3 opens when the item's author is the
        // logged-in user, and screen 1 opens for anyone else.
        if (adapterListener.CallActicle(acticle.get(postion))) {
            if (UserLogin.isLogin((Activity) context) && UserLogin.getUserLogin((Activity) context).UserId.equals(acticle.get(postion).UserId)) {
                adapterListener.CallFragment(3, acticle.get(postion));
            } else {
                adapterListener.CallFragment(1, acticle.get(postion));
            }
        }
    }

    @Override
    public void TitlePostion(int postion) {//标题点击跳转
        adapterListener.CallFragment(0, acticle.get(postion));
    }

    @Override
    public void shareBack(View v, int postion) {//分享回调
        FavoriteTask task = new FavoriteTask(this);
        task.execute("share", acticle.get(postion).ArticleId, UserLogin.getUserLogin((Activity) context).UserId);
        int count = Integer.valueOf(acticle.get(postion).Shares) + 1;
        acticle.get(postion).Shares = String.valueOf(count);
        ((TextView) v).setText(acticle.get(postion).Shares);

    }


    @Override
    public ImageLoader HoldImageloder() {
        return imageLoader;
    }

    @Override
    public DisplayImageOptions HoldOptions() {
        return adapterListener.AdapterOption();
    }

    @Override
    public void Favorite(int money) {
        Utility.showToastMoney((Activity) context, money, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    /**
     * Holds the views of an ad row. getView fills it once per inflated ad view, and dHoldDate
     * reads it on every bind.
     */
    public class DHold {
        public ImageView headimage;
        public TextView headtext;
        public TextView time;
        public ImageView contentimage;
        public TextView contenttext;
        public  LinearLayout layout;
    }

    @Override
    public void RecordPostion(int postion) {
        adapterListener.AdapterRecord(this);
        Map<String, Object> map = new HashMap<>();
        map.put("postion", postion);
        map.put("actcle", acticle.get(postion));
        adapterListener.CallFragment(9, map);
    }

    @Override
    public void RecordSubmitCallBack(RecordSubmit recordSubmit, int position) {
        acticle.get(position).ModifiDate = String.valueOf(System.currentTimeMillis());
        acticle.get(position).Recording = recordSubmit.Url;
        acticle.get(position).Time = Long.valueOf(recordSubmit.time);
        acticle.get(position).Comment = recordSubmit.Content;
        if (UserLogin.isLogin((Activity) this.context)) {
            UserLogin user = UserLogin.getUserLogin((Activity) context);
            acticle.get(position).Point = Integer.valueOf(user.Point);
            acticle.get(position).Comments = "" + (Integer.valueOf(acticle.get(position).Comments) + 1);

            acticle.get(position).UserNick = user.UserNick.toString();
            acticle.get(position).UserImage = user.UserIcon.toString();
            acticle.get(position).UserIcon = user.UserIcon.toString();
            acticle.get(position).UserName = user.UserNick.toString();
            acticle.get(position).UserId = user.UserId.toString();
        } else {
            acticle.get(position).Point = null;
            acticle.get(position).Comments = "" + (Integer.valueOf(acticle.get(position).Comments) + 1);
            acticle.get(position).UserNick = "爆笑友";
            acticle.get(position).UserName = "爆笑友";
            acticle.get(position).UserImage = "";
            acticle.get(position).UserIcon = "";
            acticle.get(position).UserId = null;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Keeps a row position for a given image load. Each of its four loading callbacks has an empty
     * body.
     */
    public class ImageLoaderLi implements ImageLoadingListener {

        public int positon;

        public ImageLoaderLi(int postion) {
            this.positon = postion;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
