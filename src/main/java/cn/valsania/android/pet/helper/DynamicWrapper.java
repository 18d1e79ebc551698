/*
 * Binds one Dynamic post to the child views of a row and answers every tap on it. The constructor
 * looks each view up once and sends all taps to onClick, which tells them apart by identity. A tap
 * either opens a page or dialog, or calls the server for a like or a follow. setDynamic (list
 * rebinds) and init (full bind) fill the views from the model. The server callbacks update the
 * captured Dynamic in place and redraw only if the row still shows that same object. The host
 * supplies the activity and, optionally, an image viewer, and it is told of deletions.
 */
package cn.valsania.android.pet.helper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.model.Affix;
import cn.valsania.android.pet.model.Comment;
import cn.valsania.android.pet.model.Donate;
import cn.valsania.android.pet.model.Dynamic;
import cn.valsania.android.pet.model.Product;
import cn.valsania.android.pet.ui.CommentListActivity;
import cn.valsania.android.pet.ui.DonateDetailActivity;
import cn.valsania.android.pet.ui.DynamicDetailActivity;
import cn.valsania.android.pet.ui.MemberInfoActivity;
import cn.valsania.android.pet.ui.ProductDetailActivity;
import cn.valsania.android.pet.util.Mc;
import cn.valsania.android.pet.util.NetDataHandler;
import cn.valsania.android.pet.util.NetUtil;
import cn.valsania.android.pet.util.Resp;
import cn.valsania.android.pet.util.WebParams;
import cn.valsania.android.pet.view.AlertFragment;
import cn.valsania.android.pet.view.ComplaintAlertDialog;
import cn.valsania.android.pet.view.DonateFragment;
import cn.valsania.android.pet.view.DynamicImageContainer;
import cn.valsania.android.pet.view.DynamicShareFragment;
import cn.valsania.android.pet.view.ImageViewFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

/**
 * Binds one dynamic into an item_dynamic view: author, text, images, product or donation link,
 * like, comments, follow and the share/report/delete menu. The host is the list fragment or the
 * detail activity; it is told when the dynamic has been deleted.
 */
public class DynamicWrapper extends DynamicHolder implements View.OnClickListener, OnImageView {
    /**
     * Must be a Fragment or a FragmentActivity: getActivity takes the activity from a Fragment and
     * casts anything else, so another host type throws ClassCastException on the first bind.
     */
    private final OnDynamicDelete host;
    /**
     * True on the detail page: the row is not clickable and the inline comments stay hidden,
     * since the page lists them itself.
     */
    private boolean isDetail;

    ImageView userIcon;
    TextView username, time, followBtn, menuBtn, content, model, address;
    LinearLayout imagesLay, commentsLay;
    View productLink, donateLink, donateRow;
    ImageView productImage;
    TextView productTitle, productPrice;
    TextView donatePrice, donateProgressTxt, donateBtn;
    ProgressBar donateProgress;
    TextView zanBtn, commentBtn, shareBtn;

    /**
     * itemView must contain every id looked up here; each view is fetched once so later binds
     * don't search the tree again, and every tap target shares this one listener.
     */
    public DynamicWrapper(OnDynamicDelete host, ViewGroup itemView) {
        super(itemView);
        this.host = host;
        userIcon = itemView.findViewById(R.id.dynamic_usericon);
        username = itemView.findViewById(R.id.dynamic_username);
        time = itemView.findViewById(R.id.dynamic_time);
        followBtn = itemView.findViewById(R.id.dynamic_follow);
        menuBtn = itemView.findViewById(R.id.dynamic_menu);
        content = itemView.findViewById(R.id.dynamic_content);
        imagesLay = itemView.findViewById(R.id.dynamic_images);
        model = itemView.findViewById(R.id.dynamic_model);
        address = itemView.findViewById(R.id.dynamic_address);
        productLink = itemView.findViewById(R.id.dynamic_link_product);
        productImage = itemView.findViewById(R.id.dynamic_link_product_image);
        productTitle = itemView.findViewById(R.id.dynamic_link_product_title);
        productPrice = itemView.findViewById(R.id.dynamic_link_product_price);
        donateLink = itemView.findViewById(R.id.dynamic_link_donate);
        donatePrice = itemView.findViewById(R.id.dynamic_link_donate_price);
        donateProgress = itemView.findViewById(R.id.dynamic_link_donate_progress);
        donateProgressTxt = itemView.findViewById(R.id.dynamic_link_donate_progress_txt);
        donateBtn = itemView.findViewById(R.id.dynamic_link_donate_btn);
        zanBtn = itemView.findViewById(R.id.dynamic_zan);
        commentBtn = itemView.findViewById(R.id.dynamic_comment_num);
        shareBtn = itemView.findViewById(R.id.dynamic_share);
        commentsLay = itemView.findViewById(R.id.dynamic_comments);
        // The layout is shared with the donor list of DonateDetailActivity; a post has no donor
        // row.
        donateRow = itemView.findViewById(R.id.donate_comment_row);
        donateRow.setVisibility(View.GONE);

        userIcon.setOnClickListener(this);
        username.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        zanBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        productLink.setOnClickListener(this);
        donateLink.setOnClickListener(this);
        donateBtn.setOnClickListener(this);
        // The whole row is a tap target too; init turns its clickability off on the detail page.
        itemView.setOnClickListener(this);
    }

    /**
     * Called by the list adapters for every bind.
     */
    @Override
    public void setDynamic(Dynamic dynamic, int position) {
        // The lists rebind every row each 5 s to refresh the times; for the same post only the
        // time and the flags the menu may have changed (follow, like) are redrawn.
        boolean same = dynamic == this.dynamic;
        // same compares object identity, not ids, so a reload that parses new objects for an
        // unchanged post still gets the full init.
        super.setDynamic(dynamic, position);
        if (same) {
            update();
            initFollow();
            initZan();
        } else {
            // Adapters always pass false, so list rows stay clickable and show their inline
            // comments.
            init(dynamic, false);
        }
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    /**
     * The fields are set first because every helper below reads this.dynamic and isDetail rather
     * than the parameters; calling this again fully redraws the row.
     */
    public void init(Dynamic dynamic, boolean isDetail) {
        this.dynamic = dynamic;
        this.isDetail = isDetail;
        // The avatar is circle-cropped and decoded at 200×200 pixels whatever the view's size.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).override(200, 200);
        Glide.with(getActivity()).load(NetUtil.getImg(dynamic.getUsrcover())).apply(options).into(userIcon);
        username.setText(dynamic.getUsername());
        update();
        initFollow();
        content.setText(dynamic.getContent());
        // Hidden for null or empty text so no blank gap remains.
        content.setVisibility(TextUtils.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);

        // A new container on every bind starts all six slots hidden, so a recycled row never keeps
        // the images of the post it showed before.
        List<Affix> affixes = dynamic.getAffixes();
        DynamicImageContainer imageContainer = new DynamicImageContainer(imagesLay, getOnImageView());
        // Both a null list and an empty list reach the container as null.
        imageContainer.init(affixes == null || affixes.isEmpty() ? null : affixes);

        // The stored name is shown as '#' plus its DynamicModuel title; a null model sets empty
        // text so a recycled row loses the previous tag.
        model.setText(dynamic.getModel() == null ? "" : "#" + DynamicModuel.valueOf(dynamic.getModel()).getTitle());
        address.setText(dynamic.getAddress());
        initLink();
        initZan();
        // The count comes from commentNum, not from the size of the comments list.
        commentBtn.setText("评论 " + dynamic.getCommentNum());
        initComments();
        itemView.setClickable(!isDetail);
    }

    /**
     * Refreshes the relative time ("3分钟前"); the hosts call it on their timers.
     */
    public void update() {
        // Nothing happens before the first bind or when createTime is missing; in the latter case
        // the view keeps its current text.
        if (dynamic != null && dynamic.getCreateTime() != null) {
            time.setText(Mc.formatTime(dynamic.getCreateTime()));
        }
    }

    private void initFollow() {
        // No follow button on one's own posts.
        if (PetsApp.getInstance().getMemberId().equals(dynamic.getMemberId())) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setText(dynamic.isIsfollow() ? "已关注" : "关注");
        }
    }

    private void initZan() {
        zanBtn.setText("赞 " + dynamic.getZanNum());
        // Liked posts use the main colour, others the nav text colour.
        zanBtn.setTextColor(getActivity().getResources().getColor(dynamic.isIszan() ? R.color.main : R.color.nav_txt));
    }

    private void initLink() {
        Product product = dynamic.getProduct();
        Donate donate = dynamic.getDonate();
        // Each box is shown only when linkType names it and the matching object is present, and is
        // hidden otherwise so a recycled row drops the previous post's box; a null or unknown
        // linkType hides both.
        if (ObjType.product.name().equals(dynamic.getLinkType()) && product != null) {
            productLink.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(NetUtil.getImg(product.getCover())).centerCrop().into(productImage);
            productTitle.setText(product.getName());
            productPrice.setText(Mc.getPrice(product.getPrice()));
        } else {
            productLink.setVisibility(View.GONE);
        }
        if (ObjType.donate.name().equals(dynamic.getLinkType()) && donate != null) {
            donateLink.setVisibility(View.VISIBLE);
            donatePrice.setText(Mc.getPrice(donate.getAmount()));
            // Percent raised, as on the donate submit page: total 250 of 1000 gives 25.0.
            float r = donate.getTotal() * 100;
            r = r / donate.getAmount();
            // setProgress takes the percent truncated to int, so 25.9 draws as 25; above the goal
            // the value exceeds 100 and ProgressBar clamps it to its max.
            donateProgress.setProgress((int) r);
            // The total prints with two decimals and the percent with one, e.g. 250.00 and 25.0;
            // %% is a literal percent sign.
            donateProgressTxt.setText(String.format("已累计筹款：%.2f （%.1f%%）", donate.getTotal(), r));
        } else {
            donateLink.setVisibility(View.GONE);
        }
    }

    /**
     * At most three comments under a list row; the detail page lists them all below the post.
     */
    private void initComments() {
        // Cleared on every bind, before the early return, so a recycled row never shows the
        // previous post's comments.
        commentsLay.removeAllViews();
        List<Comment> comments = dynamic.getComments();
        if (isDetail || comments == null || comments.isEmpty()) {
            commentsLay.setVisibility(View.GONE);
            return;
        }
        commentsLay.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < comments.size() && i < 3; i++) {
            // attachToRoot false applies commentsLay's layout params while the view is still added
            // explicitly below.
            View view = inflater.inflate(R.layout.item_comment, commentsLay, false);
            // The delete control of the comment layout is hidden in this preview.
            view.findViewById(R.id.comment_delete).setVisibility(View.GONE);
            new CommentWrapper(view).init(getActivity(), comments.get(i));
            commentsLay.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind are ignored.
        if (dynamic == null) return;
        if (v == userIcon || v == username) {
            Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
            // Every page opened from here gets one id under the same extra key: the author's
            // member id here, and the post, product or fundraiser id below.
            intent.putExtra("_intent_data_", dynamic.getMemberId());
            getActivity().startActivity(intent);
        } else if (v == followBtn) {
            follow();
        } else if (v == menuBtn || v == shareBtn) {
            // Menu and share open the same dialog, which is given this wrapper and the host.
            DynamicShareFragment shareFragment = new DynamicShareFragment();
            shareFragment.setDynamicWrapper(this);
            shareFragment.setOnDynamicDelete(host);
            shareFragment.show(getFragmentManager(), "dynamic_menu");
        } else if (v == zanBtn) {
            zan();
        } else if (v == commentBtn) {
            // Comments are written on the comment list; the detail page reloads its list on
            // return.
            Intent intent = new Intent(getActivity(), CommentListActivity.class);
            intent.putExtra("_intent_data_", dynamic.getId());
            getActivity().startActivity(intent);
        } else if (v == productLink) {
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            // The box is visible only when initLink found a product, so getProduct() is set
            // whenever the box can be tapped.
            intent.putExtra("_intent_data_", dynamic.getProduct().getId());
            getActivity().startActivity(intent);
        } else if (v == donateLink) {
            Intent intent = new Intent(getActivity(), DonateDetailActivity.class);
            // As with the product, the fundraiser is present whenever this box is visible.
            intent.putExtra("_intent_data_", dynamic.getDonate().getId());
            getActivity().startActivity(intent);
        } else if (v == donateBtn) {
            DonateFragment donateFragment = new DonateFragment();
            // The donation dialog gets the fundraiser object itself, not its id.
            donateFragment.setDonate(dynamic.getDonate());
            donateFragment.show(getFragmentManager(), "donate");
        } else if (v == itemView && !isDetail) {
            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
            intent.putExtra("_intent_data_", dynamic.getId());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Likes the post, or takes the like back when it is already liked; a non-null answer is the
     * new like count.
     */
    private void zan() {
        // The post and the requested state are captured now, so the answer updates the post that
        // was tapped even if the row is rebound meanwhile.
        final Dynamic item = dynamic;
        // This is the opposite of the current flag: a liked post sends false.
        final boolean isZan = !item.isIszan();
        WebParams webParams = WebParams.get("common", "zan")
                .addParam("type", ObjType.dynamic.name())
                .addParam("objId", item.getId())
                .addParam("memberId", PetsApp.getInstance().getMemberId())
                .addParam("isZan", isZan);
        NetUtil.api(webParams, new NetDataHandler<Integer>(Integer.class) {
            @Override
            public void callback(String msg, Resp resp) {
                Integer num = (Integer) resp.getData();
                // The flag and count change only on a non-null count; on any other answer the
                // model and view stay as they were and the server message is shown.
                if (num != null) {
                    item.setIszan(isZan);
                    item.setZanNum(num);
                    toast(isZan ? "已赞" : "已取消赞");
                    // The row may show another post by now.
                    if (item == dynamic) initZan();
                } else {
                    toast(resp.getMsg());
                }
            }
        });
    }

    /**
     * Sends the opposite of the current flag; the answer is the member's full list of followed
     * ids, as in DynamicShareFragment.
     */
    private void follow() {
        // Captured for the same reason as in zan.
        final Dynamic item = dynamic;
        WebParams webParams = WebParams.get("common", "follow")
                .addParam("memberId", PetsApp.getInstance().getMemberId())
                .addParam("followId", item.getMemberId())
                .addParam("isFollow", !item.isIsfollow());
        NetUtil.api(webParams, new NetDataHandler<Long>(Long.class, true) {
            @Override
            public void callback(String msg, Resp resp) {
                List<Long> ids = (List<Long>) resp.getData();
                // The answer replaces the stored followed ids, and the flag is derived from
                // membership rather than flipped: author 7 with the answer [3, 7] becomes
                // followed, and a null answer clears the flag.
                PetsApp.getInstance().getMember().setFollowIds(ids);
                item.setIsfollow(ids != null && ids.contains(item.getMemberId()));
                if (item == dynamic) initFollow();
            }
        });
    }

    /**
     * Shares the text of the post to WeChat: scene 0 = friend, 1 = moments.
     */
    public void share(int scene) {
        IWXAPI api = PetsApp.getInstance().getApi();
        if (!api.isWXAppInstalled()) {
            toast("您还没有安装微信");
            return;
        }
        WXTextObject textObject = new WXTextObject();
        // Null or empty content falls back to a fixed line, so the message never carries empty
        // text.
        textObject.text = TextUtils.isEmpty(dynamic.getContent()) ? "分享一条宠物动态" : dynamic.getContent();
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = textObject.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millis make the transaction id differ for each send; WeChat returns it in
        // the response so the request can be matched.
        req.transaction = "dynamic" + System.currentTimeMillis();
        req.message = msg;
        // Only 1 means moments; 0 and any other value go to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Report of the post and its author.
     */
    public void showAlert(Dynamic dynamic) {
        ComplaintAlertDialog alertDialog = new ComplaintAlertDialog();
        // The ids come from the argument rather than from the bound field.
        alertDialog.setContentId(dynamic.getId());
        alertDialog.setReleaserId(dynamic.getMemberId());
        alertDialog.setType(ObjType.dynamic.name());
        alertDialog.show(getFragmentManager(), "__alert_fragment__");
    }

    /**
     * Asks first, then deletes on the server and tells the host, which reloads or closes.
     */
    public void delete(final Dynamic dynamic) {
        // Nothing reaches the server until OK is pressed.
        new AlertFragment().setTitle("删除动态").setMsg("确定要删除这条动态吗？")
                .setOnOk(() -> {
                    WebParams webParams = WebParams.get("dynamic", "deleteDynamic")
                            .addParam("memberId", PetsApp.getInstance().getMemberId())
                            .addParam("dynamicId", dynamic.getId());
                    // The callback reads nothing from resp: reaching it shows the toast and hands
                    // the same object to the host.
                    NetUtil.api(webParams, new NetDataHandler<String>(String.class) {
                        @Override
                        public void callback(String msg, Resp resp) {
                            toast("动态已删除");
                            host.delete(dynamic);
                        }
                    });
                })
                .show(getFragmentManager(), "dynamic_delete");
    }

    /**
     * Image viewer for hosts that have none of their own (the list fragments).
     */
    @Override
    public void view(List<Affix> images) {
        ImageViewFragment f = new ImageViewFragment();
        f.setMsg(images);
        f.show(getFragmentManager(), "imageView");
    }

    private OnImageView getOnImageView() {
        // A host with its own viewer keeps it; otherwise this wrapper's dialog is used.
        return host instanceof OnImageView ? (OnImageView) host : this;
    }

    private FragmentActivity getActivity() {
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        return (FragmentActivity) host;
    }

    private FragmentManager getFragmentManager() {
        // Dialogs always go to the activity's support manager, also for fragment hosts.
        return getActivity().getSupportFragmentManager();
    }

    private void toast(String msg) {
        // Uses the application context, so a callback that runs after the page closes still has a
        // context.
        Toast.makeText(PetsApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
